/*
 * Groups media items under an item type, with an optional title and a date used for sorting.
 */
package app.media.model

import com.fenvaro.photos.gallery.data.bean.MediaItem

data class TimeItem(
    var itemType: Int,
    val data: List<MediaItem> = listOf(),
    val title: String? = null,
    var multipleData: List<List<MediaItem>> = listOf(),
    var dateTaken: Long = 0
) {
    companion object {
        /**
         * Sorts newest first by dateTaken: t1=5 and t2=3 gives -1, so t1 comes first. Any null on
         * either side counts as equal.
         */
        val COMPARATOR: Comparator<TimeItem> = Comparator { t1: TimeItem?, t2: TimeItem? ->
            when {
                t1 != null && t2 != null ->
                    if (t2.dateTaken < t1.dateTaken) {
                        -1
                    } else if (t2.dateTaken != t1.dateTaken) {
                        1
                    } else {
                        0
                    }

                else -> 0
            }
        }
    }
}
