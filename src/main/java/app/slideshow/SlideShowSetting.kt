package app.slideshow

import android.content.Context
import android.preference.PreferenceManager

/**
 * The slideshow's settings, one shared instance: seconds per page, which media it shows and in
 * what order. Read from the default preferences under the keys that SlideShowSettingDialog saves.
 */
class SlideShowSetting private constructor() {
    var intervalTime = 3
    var isContainImage = true
    var isContainVideo = true
    var isRandomOrder = false
    var isReversePlayback = false
    var isLoop = false

    companion object {
        private var instance: SlideShowSetting? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): SlideShowSetting {
            instance?.let { return it }
            val prefs = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
            val setting = SlideShowSetting()
            setting.intervalTime = prefs.getInt("key-interval-time", 3)
            setting.isContainImage = prefs.getBoolean("key-contain-image", true)
            setting.isContainVideo = prefs.getBoolean("key-contain-video", true)
            setting.isRandomOrder = prefs.getBoolean("key-random-order", false)
            setting.isReversePlayback = prefs.getBoolean("key-reverse-playback", false)
            setting.isLoop = prefs.getBoolean("key_loop", false)
            instance = setting
            return setting
        }
    }
}
