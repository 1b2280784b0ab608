// Short names of kotlinx.coroutines: a dispatcher and a background one, a scope and its context,
// the job's key, a job and its cancellation cause.
package d4

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

typealias s_2 = CoroutineDispatcher

object d0 {
    val a: CoroutineDispatcher = Dispatchers.Default
}

interface u_2 : CoroutineScope {
    fun c(): CoroutineContext = coroutineContext
}

interface r0 : CoroutineContext.Element {
    /** Is the job active. */
    fun a(): Boolean
}

interface a1_2 : r0 {
    /** The job's cancellation cause. */
    fun s(): Throwable
}

object t_2 {
    val b = object : CoroutineContext.Key<r0> {}
}
