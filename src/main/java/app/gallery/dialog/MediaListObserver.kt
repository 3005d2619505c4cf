package app.gallery.dialog

import androidx.lifecycle.Observer
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Hands the picker's media list to its grid; the items picked before stay checked where they are
 * still listed. A null list empties the grid.
 */
class MediaListObserver(private val fragment: MediaListFragment<*>) : Observer<List<MediaItem>?> {
    override fun onChanged(value: List<MediaItem>?) {
        val items = value ?: emptyList()
        val adapter = fragment.mediaAdapter
        adapter.setItems(items)
        adapter.selectedIndices.clear()
        fragment.selectedItems.forEach { picked ->
            val position = items.indexOf(picked)
            if (position >= 0) adapter.selectedIndices.add(position)
        }
        adapter.notifyDataSetChanged()
        fragment.noPhotosLayout?.visibility = if (items.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
    }
}
