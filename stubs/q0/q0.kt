// Plain stand-ins of a library: s_2 a target that takes a list, m a consumer of a message.
package q0

import kotlin.coroutines.Continuation

typealias s_2 = (List<*>, Continuation<Any?>) -> Any?

typealias m = (Any?, Continuation<Any?>) -> Any?
