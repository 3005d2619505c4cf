package app.media.data

import android.os.Handler
import android.os.Message

/**
 * Handles the debounced MediaStore change message of a MediaStoreObserver: a change that the
 * gallery made itself (MediaStoreObserver.enabled, set before it writes) is taken as already
 * applied and clears the flag; any other change reloads the repository's media.
 */
class MediaChangeCallback(private val observer: MediaStoreObserver) : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what != MESSAGE_MEDIA_CHANGED) return false
        if (MediaStoreObserver.enabled) {
            MediaStoreObserver.enabled = false
        } else {
            observer.repository.reloadMedia()
        }
        return true
    }

    companion object {
        const val MESSAGE_MEDIA_CHANGED = 134
    }
}
