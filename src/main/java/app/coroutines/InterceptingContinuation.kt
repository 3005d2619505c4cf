/*
 * Coroutine continuation that builds its intercepted form on first use and caches it until
 * released. With a null completion and no explicit context, _context is null, so reading context
 * throws NullPointerException.
 */
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.Transient

/**
 * 抽象类 [BaseContinuation], 用 [ContinuationInterceptor] 处理拦截
 */
abstract class InterceptingContinuation(
    completion: Continuation<Any?>?,
    private val _context: CoroutineContext?
) : BaseContinuation(completion) {
    public constructor(completion: Continuation<Any?>?) : this(completion, completion?.context)

    @Transient
    private var intercepted: Continuation<Any?>? = null

    public override val context: CoroutineContext
        get() = _context!!

    /**
     * Falls back to this when the context has no interceptor, and caches the result so later calls
     * return the same wrapper.
     */
    public fun intercepted(): Continuation<Any?> =
        intercepted
            ?: (context[ContinuationInterceptor]?.interceptContinuation(this) ?: this)
                .also { intercepted = it }

    /**
     * Only a wrapper other than this is handed back to the interceptor; the !! requires the
     * interceptor to still be in the context, and the cache is then set to CompletedContinuation.
     */
    public override fun releaseIntercepted() {
        val intercepted = intercepted
        if (intercepted != null && intercepted !== this) {
            context[ContinuationInterceptor]!!.releaseInterceptedContinuation(intercepted)
        }
        this.intercepted = CompletedContinuation
    }
}
