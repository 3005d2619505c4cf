package callback

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Told by the gallery view model when a file operation that a screen started has finished.
 */
interface MediaOperationCallback {
    /** The items were copied into the private album; their originals are still to be deleted. */
    fun onPrivateMoved(mediaList: List<MediaItem>)

    /** The items left the list the screen shows (brought back from the private album). */
    fun onMediaRemoved(toRemove: List<MediaItem>)

    fun onRenamed(item: MediaItem)

    /** The items were moved to an album: the old entries and the new ones. */
    fun onMoved(oldList: List<MediaItem>, newList: List<MediaItem>)
}
