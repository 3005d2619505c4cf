package app.coroutines

import app.coroutines.a_2
import app.coroutines.b_2
import yh.d_2
import yh.e_2
import yh.f_2
import kotlin.jvm.Transient

/**
 * 抽象类 [a_2], 用 [e_2] 处理拦截
 */
abstract class InterceptingContinuation(
    completion: d_2<Any?>?,
    private val _context: f_2?
) : a_2(completion) {
    public constructor(completion: d_2<Any?>?) : this(completion, completion?.context)

    @Transient
    private var intercepted: d_2<Any?>? = null

    public override val context: f_2
        get() = _context!!

    /**
     * The result is cached, so the lookup runs once per instance. It falls back to this when the
     * lookup yields nothing.
     */
    public fun intercepted(): d_2<Any?> =
        intercepted
            ?: (context[e_2]?.T(this) ?: this)
                .also { intercepted = it }

    public override fun releaseIntercepted() {
        val intercepted = intercepted
        // Only a distinct wrapper is passed to K; this itself never is.
        if (intercepted != null && intercepted !== this) {
            context[e_2]!!.K(intercepted)
        }
        this.intercepted = b_2
    }
}
