/*
 * Runs the repository text search on the IO dispatcher, then sets the result on folderLists back
 * on the caller's context.
 */
package app.gallery.viewmodel

import viewmodel.HomeViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeViewModel.searchTextCoroutine(searchText: String) {
    val list = withContext(Dispatchers.IO) {
        gallery.repository.searchDataSuspendLambda(repository, searchText)
    }
    folderLists.value = list
}
