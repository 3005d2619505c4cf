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

    companion object {
        var instance: NightModeChecker? = null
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
