// Coroutine builders of kotlinx.coroutines under short names: a scope for a context, a lambda started
// in a scope as a deferred value, and a cancellable continuation.
package d4

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

object w_2 {
    fun a(context: CoroutineContext): u_2 = object : u_2 {
        override val coroutineContext = context
    }

    /** Starts [lambda] in [scope], the scope of the started coroutine being its first argument. */
    @Suppress("UNCHECKED_CAST")
    fun <T> b(scope: u_2, lambda: Function2<Any?, Any?, Any?>): Deferred<T> = scope.async {
        suspendCoroutineUninterceptedOrReturn { lambda(a(coroutineContext), it) as T }
    }

    fun f(continuation: Continuation<Any?>): f = d4.f(continuation)
}
