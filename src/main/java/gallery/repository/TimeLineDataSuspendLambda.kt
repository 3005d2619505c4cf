/*
 * Forwards timeLineType to loadCategoryItems and returns the resulting DatedItem list as it is.
 */
package gallery.repository

import app.media.data.MediaRepository
import app.media.model.DatedItem

internal suspend fun timeLineDataSuspendLambda(
    delegate: MediaRepository,
    timeLineType: Int,
): List<DatedItem> = delegate.loadCategoryItems(timeLineType)
