package o3

import d4.s_2
import i4.h_2

/**
 * Базовое продолжение, которое при первом вызове [intercepted] оборачивает себя
 * в [h_2] с диспетчером из контекста и освобождает его в [releaseIntercepted].
 */
abstract class c_2(
    completion: m3.d_2?,
    private val _context: m3.i_2?
) : a_2(completion) {
    constructor(completion: m3.d_2?) : this(completion, completion?.context)

    public override val context: m3.i_2 get() = _context!!

    @Transient
    private var intercepted: m3.d_2? = null

    public fun intercepted(): m3.d_2 {
        val intercepted = this.intercepted
        if (intercepted == null) {
            val interceptor = context.f(m3.e_2.a) as m3.f?
            val continuation: m3.d_2 = if (interceptor != null) h_2(interceptor as s_2, this) else this
            this.intercepted = continuation
            return continuation
        }
        return intercepted
    }

    override fun releaseIntercepted() {
        val intercepted = this.intercepted
        if (intercepted != null && intercepted !== this) {
            context.f(m3.e_2.a)!! as m3.f
            val dispatched = intercepted as h_2
            val updater = h_2.h
            // ждём, пока поле не перестанет хранить маркер i4.a_2.d
            while (updater.get(dispatched) === i4.a_2.d) {
            }
            (updater.get(dispatched) as? d4.f)?.n()
        }
        this.intercepted = b_2.a
    }
}
