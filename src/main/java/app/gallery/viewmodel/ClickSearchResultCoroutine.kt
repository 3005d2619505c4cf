/*
 * Fetches the detail for a search result on the IO dispatcher through
 * searchResultDetailSuspendLambda and stores it in folderAlt.
 */
package app.gallery.viewmodel

import viewmodel.HomeViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.media.model.SearchResultItem

suspend fun HomeViewModel.clickSearchResultItem(item: SearchResultItem) {
    val result = withContext(Dispatchers.IO) { gallery.repository.searchResultDetailSuspendLambda(repository, item) }
    folderAlt.value = result
}
