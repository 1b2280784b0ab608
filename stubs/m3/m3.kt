// Short names of the Kotlin coroutine runtime (kotlin.coroutines): a continuation, its context,
// the continuation interceptor and its key.
package m3

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

typealias d_2 = Continuation<Any?>

typealias i_2 = CoroutineContext

typealias f = ContinuationInterceptor

object e_2 {
    val a: CoroutineContext.Key<ContinuationInterceptor> = ContinuationInterceptor
}
