package app.gallery.timeline

import app.media.model.TimeItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import data.dao.MediaDao

/**
 * The Memories cards by place, from the Room cache's decoded addresses: the travel card (TimeItem
 * type 1, one list a place), then the story (a title, type 5, and one event a day at a place: the
 * newest type 4, the others type 3). Recycled and private items are left out.
 */
class PlaceStorySummary(private val mediaDao: MediaDao) {
    fun buildTimeItems(): List<TimeItem> {
        val located = ArrayList<MediaItem>()
        located.addAll(mediaDao.getAllImages())
        located.addAll(mediaDao.getAllVideos())
        located.retainAll { !it.recycled && !it.isPrivate && placeOf(it) != null }
        if (located.isEmpty()) {
            return emptyList()
        }
        located.sortWith(MediaItem.COMPARATOR)

        val result = ArrayList<TimeItem>()
        // Both groupings keep the order of the sorted list, so each group and the groups run
        // newest first.
        val places = located.groupBy { placeOf(it) }.values.toList()
        result.add(TimeItem(1, multipleData = places, dateTaken = located[0].dateAdded))

        result.add(TimeItem(5))
        located.groupBy { placeOf(it) + "\u0000" + it.dayKey }.values.forEachIndexed { index, event ->
            result.add(TimeItem(if (index == 0) 4 else 3, event, placeOf(event[0]), dateTaken = event[0].dateAdded))
        }
        return result
    }

    private fun placeOf(item: MediaItem): String? = item.locality ?: item.adminArea ?: item.countryName
}
