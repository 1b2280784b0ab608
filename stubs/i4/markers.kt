// Coroutine runtime: marks. a_2.d: h_2's slot is being claimed; u_2.a: a closed channel.
package i4

object a_2 {
    val d = Any()
}

object u_2 {
    val a = Any()
}
