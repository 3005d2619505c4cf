package app.coroutines

import app.coroutines.a_2
import yh.d_2
import yh.f_2
import yh.g_2

/**
 * 抽象类 [a_2] 用于 "restricted suspension" 功能，只接受空的协程上下文 [g_2].
 */
abstract class RestrictedContinuation(completion: d_2<Any?>?) : a_2(completion) {
    init {
        // Null completion is allowed. Otherwise its context must be the very g_2 instance, checked
        // by identity.
        require(completion == null || completion.context === g_2) {
            "Coroutines with restricted suspension must have EmptyCoroutineContext"
        }
    }

    public override val context: f_2
        get() = g_2
}
