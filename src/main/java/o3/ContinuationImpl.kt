/*
 * Wraps the continuation, on first demand, in a DispatchedContinuation for the context's
 * interceptor and caches that wrapper. releaseIntercepted then swaps the cache for
 * CompletedContinuation. Only a call to intercepted() before the release gives it a wrapper to
 * release; otherwise it just sets that marker.
 */
package o3

import i4.DispatchedContinuation
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Базовое продолжение, которое при первом вызове [intercepted] оборачивает себя
 * в [DispatchedContinuation] с диспетчером из контекста и освобождает его в [releaseIntercepted].
 */
abstract class ContinuationImpl(
    completion: Continuation<Any?>?,
    private val _context: CoroutineContext?
) : BaseContinuationImpl(completion) {
    /**
     * Takes the context from completion; with a null completion _context stays null, and reading
     * context then throws.
     */
    constructor(completion: Continuation<Any?>?) : this(completion, completion?.context)

    public override val context: CoroutineContext get() = _context!!

    @Transient
    private var intercepted: Continuation<Any?>? = null

    public fun intercepted(): Continuation<Any?> {
        val intercepted = this.intercepted
        if (intercepted == null) {
            val interceptor = context[ContinuationInterceptor]
            // Any interceptor found must be a CoroutineDispatcher or this cast throws; with no
            // interceptor the continuation stands for itself.
            val continuation: Continuation<Any?> = if (interceptor != null) DispatchedContinuation(interceptor as CoroutineDispatcher, this) else this
            this.intercepted = continuation
            return continuation
        }
        return intercepted
    }

    override fun releaseIntercepted() {
        val intercepted = this.intercepted
        // Null means intercepted() never ran and this means there was no interceptor, so only a
        // real wrapper is released.
        if (intercepted != null && intercepted !== this) {
            context[ContinuationInterceptor]!!
            val dispatched = intercepted as DispatchedContinuation
            val updater = DispatchedContinuation.h
            // ждём, пока поле не перестанет хранить маркер i4.a_2.d
            while (updater.get(dispatched) === i4.a_2.d) {
            }
            (updater.get(dispatched) as? d4.f)?.n()
        }
        // The marker is not null, so a later intercepted() returns it instead of wrapping again.
        this.intercepted = CompletedContinuation
    }
}
