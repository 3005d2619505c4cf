package app.dialog2

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Receives selection changes from the picker list and supplies the current selection.
 */
interface PickerCallback {
    fun onItemSelected(item: MediaItem)
    fun onItemDeselected(item: MediaItem)
    fun getSelectedItems(): List<MediaItem>
}
