/*
 * Makes the sequence diff in VideoCompareProcessor match stored and incoming items by their own
 * equals and hashCode.
 */
package video.processing

import com.fenvaro.photos.gallery.data.bean.VideoItem
import org.apache.commons.collections4.Equator

class VideoComparator: Equator<VideoItem> {
    override fun equate(old: VideoItem, new: VideoItem): Boolean {
        // Relies on VideoItem equality.
        return old as VideoItem == new as VideoItem
    }

    override fun hash(item: VideoItem): Int = item.hashCode()
}
