// Coroutine runtime: a mark. a_2.d: DispatchedContinuation's slot is being claimed.
package i4

object a_2 {
    val d = Any()
}
