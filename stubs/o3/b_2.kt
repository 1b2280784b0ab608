// Coroutine runtime: the mark of a continuation whose intercepted continuation was released.
package o3

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

object b_2 {
    val a: Continuation<Any?> = Continuation(EmptyCoroutineContext) {
        error("This continuation is already complete")
    }
}
