/*
 * Loads media of the given type on the IO dispatcher, then assigns the result to albumChildren.
 */
package app.gallery.viewmodel

import viewmodel.HomeViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeViewModel.favoriteDataCoroutine(mediaType: Int) {
    albumChildren.value = withContext(Dispatchers.IO) {
        repository.loadMediaByType(mediaType)
    }
}
