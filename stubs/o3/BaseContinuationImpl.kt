// Coroutine runtime: base of every continuation here. On resume it runs invokeSuspend and, once that
// is done, releases the intercepted continuation and hands the outcome on to completion.
package o3

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

abstract class BaseContinuationImpl(val completion: Continuation<Any?>?) : Continuation<Any?> {
    /** [result] is the value resumed with, or the failed [Result] itself (see h1.c1_2.a0). */
    abstract fun invokeSuspend(result: Any?): Any?

    open fun releaseIntercepted() {
    }

    open fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?> =
        throw UnsupportedOperationException("create(Any?;Continuation) has not been overridden")

    final override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            val value = invokeSuspend(if (result.isSuccess) result.getOrNull() else result)
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        releaseIntercepted()
        completion!!.resumeWith(outcome)
    }
}
