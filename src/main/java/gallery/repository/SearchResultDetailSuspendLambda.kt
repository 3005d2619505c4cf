/*
 * Hands one search result to getSearchResultDetail and returns the detailed SearchResultItem it
 * produces.
 */
package gallery.repository

import app.media.data.MediaRepository
import app.media.model.SearchResultItem

internal suspend fun searchResultDetailSuspendLambda(
  delegate: MediaRepository,
  searchItem: SearchResultItem
): SearchResultItem = delegate.getSearchResultDetail(searchItem)
