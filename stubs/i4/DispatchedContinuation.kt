// Coroutine runtime: a continuation that resumes its continuation on the dispatcher; its slot
// (field updater h) may hold the cancellable continuation that waits through it.
package i4

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineDispatcher

class DispatchedContinuation(
    private val dispatcher: CoroutineDispatcher,
    private val continuation: Continuation<Any?>,
) : Continuation<Any?> {
    @JvmField
    @Volatile
    var slot: Any? = null

    override val context get() = continuation.context

    override fun resumeWith(result: Result<Any?>) {
        dispatcher.dispatch(context) { continuation.resumeWith(result) }
    }

    companion object {
        @JvmField
        val h: AtomicReferenceFieldUpdater<DispatchedContinuation, Any> =
            AtomicReferenceFieldUpdater.newUpdater(DispatchedContinuation::class.java, Any::class.java, "slot")
    }
}
