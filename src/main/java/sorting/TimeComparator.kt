package sorting

import app.media.model.DatedItem

/** Orders timeline headers newest first, as MediaItem.COMPARATOR orders the items. */
object TimeComparator : Comparator<DatedItem> {
    override fun compare(a: DatedItem, b: DatedItem): Int = b.dateAdded.compareTo(a.dateAdded)
}
