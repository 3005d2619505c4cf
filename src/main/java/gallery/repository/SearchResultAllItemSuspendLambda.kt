/*
 * Asks findAlbumByName for the search text, and a null result passes straight through to the
 * caller.
 */
package gallery.repository

import app.media.data.MediaRepository
import app.media.model.SearchResultItem

internal suspend fun searchResultAllItemSuspendLambda(delegate: MediaRepository, searchText: String): SearchResultItem? = delegate.findAlbumByName(searchText)
