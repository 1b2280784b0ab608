// kotlinx-coroutines-guava under a short name: a deferred value as a ListenableFuture.
package a

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.guava.asListenableFuture

object a_2 {
    fun <T> a(deferred: Deferred<T>): f3.c_2<T> = deferred.asListenableFuture()
}
