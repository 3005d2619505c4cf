package app.display

import android.content.Context
import android.content.res.Configuration
import app.prefs.PrefsManager
import java.lang.ref.WeakReference

class NightModeChecker {
    var mode = 0
    var listener: PrefsManager? = null
    /**
     * Weak, so this holder does not keep the context alive.
     */
    var contextRef: WeakReference<Context?>? = null

    /** The same context reference, under the name that the Memories screens use. */
    var context: WeakReference<Context?>?
        get() = contextRef
        set(value) {
            contextRef = value
        }

    /** The same prefs, under the name that the Memories header uses. */
    var listenerManager: PrefsManager?
        get() = listener
        set(value) {
            listener = value
        }

    companion object {
        var instance: NightModeChecker? = null

        /** The same shared checker, under the name that the Memories header uses. */
        var INSTANCE: NightModeChecker?
            get() = instance
            set(value) {
                instance = value
            }

        /**
         * The shared checker, made from the saved theme on first use; otherwise pointed at
         * [context].
         */
        @JvmStatic
        fun getInstance(context: Context): NightModeChecker {
            val checker = instance
            if (checker != null) {
                checker.contextRef = WeakReference(context)
                return checker
            }
            val prefs = PrefsManager.getInstance(context)
            val newChecker = NightModeChecker()
            newChecker.listener = prefs
            newChecker.mode = prefs.theme
            newChecker.contextRef = WeakReference(context)
            instance = newChecker
            return newChecker
        }
    }

    val isNightMode: Boolean
        get() {
            // Stays 0 once the context is gone, so mode -1 then reports day.
            var currentMode = 0
            val context = contextRef?.get()
            if (context != null) {
                currentMode =
                    context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            }
            // 1 always means night mode, -1 follows the system setting
            return mode == 1 ||
                    mode == -1 && currentMode == Configuration.UI_MODE_NIGHT_YES
        }
}
