/*
 * Runs searchResultAllItemSuspendLambda for searchText on the IO dispatcher and assigns the result
 * to folder.
 */
package app.gallery.viewmodel

import viewmodel.HomeViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeViewModel.searchResultAllItemCoroutine(searchText: String) {
    folder.value = withContext(Dispatchers.IO) {
        gallery.repository.searchResultAllItemSuspendLambda(repository, searchText)
    }
}
