package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Marks a frame whose intercepted continuation was already released; it must never be resumed.
 */
object CompletedContinuation : Continuation<Any?> {
    override val context: CoroutineContext
        get() = error("This continuation is already complete")

    override fun resumeWith(result: Result<Any?>) {
        error("This continuation is already complete")
    }

    override fun toString(): String = "This continuation is already complete"
}
