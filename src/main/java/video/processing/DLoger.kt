package video.processing

import android.util.Log

/**
 * Error log of the video sync steps.
 */
object DLoger {
    @JvmStatic
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
