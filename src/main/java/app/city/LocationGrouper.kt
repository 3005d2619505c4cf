package app.city

import android.text.TextUtils
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import data.dao.MediaDao
import java.util.Collections

/**
 * The place groups of the memories (type 1): the cached media whose place is known, grouped by
 * town (or region when the town is unknown). Items in the recycle bin or the private album are
 * left out. Groups come in the order of their newest item, each with its items newest first and
 * that item as its cover.
 */
class LocationGrouper(private val mediaDao: MediaDao) {

    fun loadLocations(): List<TimeLocationItem> {
        val items = ArrayList<MediaItem>()
        items.addAll(mediaDao.getAllImages())
        items.addAll(mediaDao.getAllVideos())
        Collections.sort(items, MediaItem.COMPARATOR)
        val groups = ArrayList<TimeLocationItem>()
        val byPlace = HashMap<String, TimeLocationItem>()
        for (item in items) {
            if (item.recycled || item.isPrivate) continue
            val place = item.locality ?: item.adminArea ?: continue
            val group = byPlace.getOrPut(place) {
                TimeLocationItem(title = place, type = TYPE_LOCATION, cover = item).also { groups.add(it) }
            }
            group.mediaList.add(item)
            group.count++
            if (item is ImageItem) {
                group.imageCount++
            } else if (item is VideoItem) {
                group.videoCount++
            }
        }
        return groups
    }

    /**
     * The fresh group with the given item's title; when the place has no media left, the given
     * item is emptied and returned.
     */
    fun getDetail(location: TimeLocationItem): TimeLocationItem {
        val group = loadLocations().firstOrNull { TextUtils.equals(it.title, location.title) }
        if (group != null) return group
        location.count = 0
        location.imageCount = 0
        location.videoCount = 0
        location.mediaList.clear()
        return location
    }

    companion object {
        const val TYPE_LOCATION = 1
    }
}
