// Coroutine runtime: a continuation that a suspending receive waits on. The first of q() and
// resumeWith decides: q() then gives the result or COROUTINE_SUSPENDED, and a later resume goes on
// to the delegate. Nothing cancels it, so there is nothing to register, release or detach.
package d4

import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class f(private val delegate: Continuation<Any?>) : Continuation<Any?> {
    private val state = AtomicReference<Any?>(UNDECIDED)

    override val context get() = delegate.context

    /** Would clean the cell [index] of [segment] on cancellation. */
    fun a(segment: f4.g, index: Int) {
    }

    fun y(value: Any?, onCancellation: ((Throwable) -> Unit)?) = resumeWith(Result.success(value))

    /** Would release a claimed continuation. */
    fun x() {
    }

    /** Would detach from a parent job. */
    fun n() {
    }

    @Suppress("UNCHECKED_CAST")
    fun q(): Any? =
        if (state.compareAndSet(UNDECIDED, COROUTINE_SUSPENDED)) COROUTINE_SUSPENDED
        else (state.get() as Result<Any?>).getOrThrow()

    override fun resumeWith(result: Result<Any?>) {
        if (!state.compareAndSet(UNDECIDED, result)) delegate.resumeWith(result)
    }

    private companion object {
        val UNDECIDED = Any()
    }
}
