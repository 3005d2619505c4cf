/*
 * Sends the raw search text to searchMedia and returns its result list unchanged.
 */
package gallery.repository

import app.media.data.MediaRepository
import app.media.model.SearchResultItem

internal suspend fun searchDataSuspendLambda(delegate: MediaRepository, searchText: String): List<SearchResultItem> = delegate.searchMedia(searchText)
