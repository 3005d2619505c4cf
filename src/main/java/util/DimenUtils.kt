package util

import android.content.Context
import kotlin.math.roundToInt

/** Converts density-independent pixels to pixels of this screen. */
object DimenUtils {
    @JvmStatic
    fun dp(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}
