// Coroutine runtime of kotlinx.coroutines under a short name: a cancellable continuation.
package d4

import kotlin.coroutines.Continuation

object w_2 {
    fun f(continuation: Continuation<Any?>): f = d4.f(continuation)
}
