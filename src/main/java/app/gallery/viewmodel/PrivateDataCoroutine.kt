/*
 * Runs privateDataSuspendLambda with repository and mediaType on the IO dispatcher and assigns the
 * result to albumChildren.
 */
package app.gallery.viewmodel

import viewmodel.HomeViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeViewModel.privateDataCoroutine(mediaType: Int) {
    albumChildren.value = withContext(Dispatchers.IO) {
        gallery.repository.privateDataSuspendLambda(repository, mediaType)
    }
}
