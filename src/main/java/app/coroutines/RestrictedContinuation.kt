package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * 抽象类 [BaseContinuation] 用于 "restricted suspension" 功能，只接受空的协程上下文 [EmptyCoroutineContext].
 */
abstract class RestrictedContinuation(completion: Continuation<Any?>?) : BaseContinuation(completion) {
    init {
        // Null completion is allowed. Otherwise its context must be the very EmptyCoroutineContext instance, checked
        // by identity.
        require(completion == null || completion.context === EmptyCoroutineContext) {
            "Coroutines with restricted suspension must have EmptyCoroutineContext"
        }
    }

    public override val context: CoroutineContext
        get() = EmptyCoroutineContext
}
