package app.time

import androidx.lifecycle.Observer
import gallery.browse.GalleryState

/**
 * Writes one value of the shared detail state into [fragment]'s header data and publishes the
 * header again, so that the detail grid's header shows it; [kind] names the value.
 */
class TimeObserver(private val fragment: TimeDetailFragment, private val kind: Int) : Observer<Int> {
    override fun onChanged(value: Int?) {
        if (kind == KIND_POSITION && value != null) {
            val header = fragment.timeDetailHeaderData
            header.position = value
            GalleryState.selectedAlbum.value = header
        }
    }

    companion object {
        /** The shown page of the time item (GalleryState.selectedPosition). */
        const val KIND_POSITION = 4
    }
}
