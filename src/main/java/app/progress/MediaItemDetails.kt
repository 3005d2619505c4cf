package app.progress

import app.media.model.DatedItem
import app.media.model.TimeItem

/**
 * Equality and ordering come from DatedItem, so these fields are not compared.
 */
class MediaItemDetails : DatedItem() {
    var position: Int = 0
    var title: String? = null
    var subtitle: String? = null
    var path: String? = null
    var timeItem: TimeItem? = null
}
