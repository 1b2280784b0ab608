// Coroutine runtime: a mark. a_2.d: h_2's slot is being claimed.
package i4

object a_2 {
    val d = Any()
}
