// Plain stand-in of a library: an actor, its scope, its consumer, its message channel and
// the count of messages left.
package androidx.emoji2.text

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope

class x_2(val a_3: CoroutineScope, val b: q0.m, val c: f4.a_2, val d: AtomicInteger)
