// Plain stand-in for a library call that takes a list and a target: it hands the list to the target.
package p1

import kotlin.coroutines.Continuation

object d_2 {
    fun a(list: List<*>, target: q0.s_2, cont: Continuation<Any?>): Any? = target(list, cont)
}
