// Plain stand-in of the coroutine runtime's channel: cells in segments of c_2.b, taken in turn by a
// send counter b (its sign bit the closed status) and a receive counter c; g is the segment of the
// receiver, i the close cause. A cell holds null, an element, a parked receiver (d4.f) or c_2.o once used.
package f4

import java.util.concurrent.atomic.AtomicLongFieldUpdater
import java.util.concurrent.atomic.AtomicReferenceArray
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class a_2 {
    @JvmField @Volatile var senders = 0L
    @JvmField @Volatile var receivers = 0L
    @JvmField @Volatile var segment: Any = g(0)
    @JvmField @Volatile var cause: Any? = null

    /** Sends [element]: it goes to the next cell, or to the receiver parked there. */
    fun send(element: Any) {
        val s = b.getAndIncrement(this)
        val cells = find(s / c_2.b, g.get(this) as g).cells
        val index = (s % c_2.b).toInt()
        if (!cells.compareAndSet(index, null, element)) (cells.getAndSet(index, c_2.o) as d4.f).y(element, null)
    }

    /** Is the channel closed (for receiving: and all its elements taken). */
    fun i(status: Long, receive: Boolean): Boolean = status < 0 && (!receive || c.get(this) >= g())

    /** The number of elements sent. */
    fun g(): Long = b.get(this) and Long.MAX_VALUE

    /** The segment [id], from [start] on: the receiver's segment from now on. */
    fun e(id: Long, start: g): g? = find(id, start).also { g.set(this, it) }

    /** Takes the element of cell [index] of [segment] for receive [r], else parks [waiter] there. */
    fun o(segment: g, index: Int, r: Long, waiter: Any?): Any? {
        while (true) {
            val cell = segment.cells.get(index)
            when {
                cell != null -> return cell.also { segment.cells.set(index, c_2.o) }
                r < g() -> continue // its sender is writing it
                waiter == null -> return c_2.n
                segment.cells.compareAndSet(index, null, waiter) -> return c_2.m
            }
        }
    }

    private fun find(id: Long, start: g): g {
        var s = start
        while (s.c < id) {
            s.next.compareAndSet(null, g(s.c + 1))
            s = s.next.get()!!
        }
        return s
    }

    companion object {
        @JvmField val b: AtomicLongFieldUpdater<a_2> = AtomicLongFieldUpdater.newUpdater(a_2::class.java, "senders")
        @JvmField val c: AtomicLongFieldUpdater<a_2> = AtomicLongFieldUpdater.newUpdater(a_2::class.java, "receivers")
        @JvmField val g: AtomicReferenceFieldUpdater<a_2, Any> =
            AtomicReferenceFieldUpdater.newUpdater(a_2::class.java, Any::class.java, "segment")
        @JvmField val i: AtomicReferenceFieldUpdater<a_2, Any> =
            AtomicReferenceFieldUpdater.newUpdater(a_2::class.java, Any::class.java, "cause")
    }
}

/** A segment of the channel's cells, [c] its id; segments link forward only. */
class g(@JvmField val c: Long) {
    val cells = AtomicReferenceArray<Any?>(c_2.b)
    val next = java.util.concurrent.atomic.AtomicReference<g?>()

    /** Would unlink the segment before: there is none. */
    fun a() {
    }
}

/** Segment size and cell marks: m a receiver parked, n empty with no receiver, o unusable. */
object c_2 {
    const val b = 32
    val m = Any()
    val n = Any()
    val o = Any()
}
