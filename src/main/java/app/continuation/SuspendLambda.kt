/*
 * A suspend lambda base that is both a continuation and a function object of the given arity; with
 * no completion, toString gives the function type, otherwise the continuation's own text.
 */
package app.continuation

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import o3.ContinuationImpl

/**
 * Suspend lambda with a fixed [arity].
 */
abstract class SuspendLambda(
    override val arity: Int,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion), FunctionBase<Any?> {
    public override fun toString(): String =
        if (this.completion == null) {
            // this is lambda
            var name = javaClass.genericInterfaces[0].toString()
            if (name.startsWith("kotlin.jvm.functions.")) {
                // 21 is the length of the kotlin.jvm.functions. prefix, so
                // kotlin.jvm.functions.Function2<...> becomes Function2<...>.
                name = name.substring(21)
            }
            name
        } else
            super.toString() // this is continuation
}
