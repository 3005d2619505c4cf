/*
 * Returns the TimeItem list from loadAllCategories and adds no processing of its own.
 */
package gallery.repository

import app.media.data.MediaRepository
import app.media.model.TimeItem

internal suspend fun timeDataSuspendLambda(delegate: MediaRepository): List<TimeItem> = delegate.loadAllCategories()
