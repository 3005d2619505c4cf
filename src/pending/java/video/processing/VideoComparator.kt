package video.processing

import com.fenvaro.photos.gallery.data.bean.VideoItem
import compare.ItemComparator

class VideoComparator: ItemComparator {
    override fun isSameItem(old: Any, new: Any): Boolean {
        // Relies on VideoItem equality; a non-VideoItem on either side throws ClassCastException.
        return old as VideoItem == new as VideoItem
    }
}
