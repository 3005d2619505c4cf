package app.gallery.timeline

import app.media.model.TimeItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

/**
 * The Memories card of recent media (TimeItem type 0): the images and videos of the last days that
 * the timeline counts as recent (MediaItem.recentKey), newest first.
 */
class TimeLineSummary(
    private val imageItems: List<ImageItem>,
    private val videoItems: List<VideoItem>
) {
    /** The card, or null when nothing is recent. */
    fun buildTimeItem(): TimeItem? {
        val recent = ArrayList<MediaItem>()
        imageItems.filterTo(recent) { it.recentKey != null }
        videoItems.filterTo(recent) { it.recentKey != null }
        if (recent.isEmpty()) {
            return null
        }
        recent.sortWith(MediaItem.COMPARATOR)
        return TimeItem(0, recent, dateTaken = recent[0].dateAdded)
    }
}
