// Coroutine runtime helpers: throw a failed result, await a Task (kotlinx-coroutines-play-services),
// the intercepted continuation.
package h1

import com.google.android.gms.tasks.Task
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.tasks.await

object c1_2 {
    fun a0(result: Any?) {
        if (result is Result<*>) result.getOrThrow()
    }

    fun e(task: Task<*>, cont: Continuation<Any?>): Any? =
        suspend { task.await() }.startCoroutineUninterceptedOrReturn(cont)

    fun z(cont: Continuation<Any?>): Continuation<Any?> = (cont as? o3.ContinuationImpl)?.intercepted() ?: cont
}
