package app.progress

import androidx.lifecycle.MutableLiveData
import app.media.model.DatedItem
import app.media.model.TimeItem
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Equality and ordering come from DatedItem, so these fields are not compared.
 */
class MediaItemDetails : DatedItem() {
    var position: Int = 0
    var title: String? = null
    var subtitle: String? = null
    var path: String? = null
    var timeItem: TimeItem? = null

    /** How many items the detail shows; the grid's header follows it. */
    val mediaCounts = MutableLiveData<Int>()

    fun setItems(items: List<MediaItem>) {
        mediaCounts.value = items.size
    }
}
