package app.search

import app.media.model.SearchResultItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import java.util.Collections
import java.util.Locale

/**
 * Search by text, time and place over the media lists: an item matches when its album name, its
 * place, its label or its date ("2023", "2023.05", "2023.05.17") holds the text, in any case. Each
 * result gathers the items of one matched name; items in the private album are left out.
 */
class MediaSearcher(
    private val imageItems: List<MediaItem>,
    private val videoItems: List<MediaItem>,
) {

    /** One result per album, place, label and date that matches, each with its items newest first. */
    fun search(query: String): List<SearchResultItem> {
        val text = query.trim()
        if (text.isEmpty()) return emptyList()
        val results = LinkedHashMap<String, SearchResultItem>()
        for (item in sortedItems()) {
            for ((type, name) in names(item)) {
                if (!contains(name, text)) continue
                val result = results.getOrPut("$type/$name") {
                    SearchResultItem(mSearchText = text, mTitle = name, mType = type)
                }
                add(result, item)
            }
        }
        return ArrayList(results.values)
    }

    /** Every item that matches the text in any way, as one result titled with the text. */
    fun findAll(query: String): SearchResultItem {
        val text = query.trim()
        val result = SearchResultItem(mSearchText = text, mTitle = text, mType = TYPE_ALL)
        if (text.isEmpty()) return result
        for (item in sortedItems()) {
            if (names(item).any { contains(it.second, text) }) add(result, item)
        }
        return result
    }

    /** The given result searched again: its items as they are now. */
    fun refresh(item: SearchResultItem): SearchResultItem {
        if (item.mType == TYPE_ALL) return findAll(item.mSearchText)
        return search(item.mSearchText).firstOrNull { it.mType == item.mType && it.mTitle == item.mTitle }
            ?: item.copy(mCount = 0, mImageCount = 0, mVideoCount = 0, mMediaList = mutableListOf())
    }

    private fun sortedItems(): List<MediaItem> {
        val items = ArrayList<MediaItem>()
        items.addAll(imageItems)
        items.addAll(videoItems)
        Collections.sort(items, MediaItem.COMPARATOR)
        return items.filter { !it.isPrivate }
    }

    private fun names(item: MediaItem): List<Pair<Int, String>> {
        val names = ArrayList<Pair<Int, String>>()
        item.bucketName?.let { names.add(TYPE_ALBUM to it) }
        for (place in listOf(item.locality, item.adminArea, item.countryName, item.thoroughfare)) {
            if (place != null) names.add(TYPE_PLACE to place)
        }
        item.label?.let { names.add(TYPE_LABEL to it) }
        if (item.dateAdded > 0) {
            names.add(TYPE_TIME to item.dayKey)
        }
        return names.distinct()
    }

    private fun contains(name: String, text: String): Boolean =
        name.lowercase(Locale.getDefault()).contains(text.lowercase(Locale.getDefault()))

    private fun add(result: SearchResultItem, item: MediaItem) {
        if (result.mMediaList.contains(item)) return
        result.mMediaList.add(item)
        result.mCount++
        if (item is ImageItem) {
            result.mImageCount++
        } else if (item is VideoItem) {
            result.mVideoCount++
        }
    }

    companion object {
        const val TYPE_ALBUM = 0
        const val TYPE_PLACE = 1
        const val TYPE_LABEL = 2
        const val TYPE_TIME = 3
        const val TYPE_ALL = 4
    }
}
