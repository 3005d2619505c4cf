package navigation

import android.content.Context
import android.provider.Settings

/** Reads how the system navigates: three buttons, two buttons or gestures. */
object NavigationHelper {
    const val MODE_THREE_BUTTON = 0
    const val MODE_TWO_BUTTON = 1
    const val MODE_GESTURE = 2

    /** The system's navigation mode; three buttons where the system doesn't say. */
    @JvmStatic
    fun getMode(context: Context): Int =
        Settings.Secure.getInt(context.contentResolver, "navigation_mode", MODE_THREE_BUTTON)
}
