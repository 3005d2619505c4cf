/*
 * Turns content change notifications into one delayed message for MediaChangeCallback, which runs
 * on the main looper and is given this observer.
 */
package app.media.data

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log

class MediaStoreObserver(@JvmField val repository: MediaRepository, handler: Handler?) : ContentObserver(handler) {

    companion object {
        @JvmField
        var enabled = false
    }

    @JvmField
    val handler = Handler(Looper.getMainLooper(), MediaChangeCallback(this))

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        Log.i(
            "MediaStoreObserver",
            "onChange: selfChange = " + enabled + ", uri = " + uri
        )
        // Debounce bursts of changes into one message
        handler.removeMessages(134)
        // Each change restarts the one-second wait, so five changes 200 ms apart send one message
        // about a second after the last.
        handler.sendEmptyMessageDelayed(134, 1000)
    }
}
