package app.gallery.timeline

import app.media.model.TimeItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import data.dao.MediaDao

/**
 * The "featured of the year" Memories card (TimeItem type 2): the featured images and videos of
 * the Room cache, one list a featuredYear, the newest year first.
 */
class FeaturedOfYearSummary(private val mediaDao: MediaDao) {
    /** The card, or null when no item is featured. */
    fun buildTimeItem(): TimeItem? {
        val byYear = HashMap<String, MutableList<MediaItem>>()
        for (item in mediaDao.getFeaturedImages()) {
            byYear.getOrPut(item.imageFeatureTag ?: continue) { ArrayList() }.add(item)
        }
        for (item in mediaDao.getFeaturedVideos()) {
            byYear.getOrPut(item.videoFeatureTag ?: continue) { ArrayList() }.add(item)
        }
        if (byYear.isEmpty()) {
            return null
        }
        val years = byYear.entries.sortedByDescending { it.key }
            .map { entry -> entry.value.sortedWith(MediaItem.COMPARATOR) }
        return TimeItem(2, multipleData = years, dateTaken = years[0][0].dateAdded)
    }
}
