package gift

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Ties a gift switch view to the lifecycle of the screen that shows it. */
object GiftSwitchHelper {
    @JvmStatic
    fun <T> setup(view: T?) where T : View, T : LifecycleObserver {
        if (view == null) return
        var context: Context? = view.context
        while (context !is LifecycleOwner && context is ContextWrapper) {
            context = context.baseContext
        }
        (context as? LifecycleOwner)?.lifecycle?.addObserver(view)
    }
}
