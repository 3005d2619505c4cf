package app.coroutines

import java.io.Serializable

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * The base of a compiled suspend function's state machine: resuming runs [invokeSuspend] and hands
 * its outcome on to [completion], looping up the chain of such frames instead of recursing.
 */
abstract class BaseContinuation(val completion: Continuation<Any?>?) : Continuation<Any?>, Serializable {

    final override fun resumeWith(result: Result<Any?>) {
        var current = this
        var param = result
        while (true) {
            val completion = current.completion!!
            val outcome: Result<Any?> = try {
                val value = current.invokeSuspend(param)
                if (value === COROUTINE_SUSPENDED) return
                Result.success(value)
            } catch (exception: Throwable) {
                Result.failure(exception)
            }
            current.releaseIntercepted()
            if (completion is BaseContinuation) {
                current = completion
                param = outcome
            } else {
                completion.resumeWith(outcome)
                return
            }
        }
    }

    /** Runs the function from its current state; returns its value or COROUTINE_SUSPENDED. */
    protected abstract fun invokeSuspend(result: Result<Any?>): Any?

    /** Lets an interceptor drop what it wrapped around this frame, once the frame is done. */
    protected open fun releaseIntercepted() {
    }

    override fun toString(): String = "Continuation at " + javaClass.name
}
