/*
 * Loads a sorted list on the IO dispatcher, using sortedImageDataSuspendLambda when mediaType is 1
 * and sortedVideoDataSuspendLambda for any other value, then assigns it to mediaListData.
 */
package app.gallery.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CGalleryPickerViewModel.selectListCoroutine(mediaType: Int) {
    val repo = repository
    val result = if (mediaType == 1) {
        withContext(Dispatchers.IO) { gallery.repository.sortedImageDataSuspendLambda(repository) }
    } else {
        withContext(Dispatchers.IO) { gallery.repository.sortedVideoDataSuspendLambda(repository) }
    }
    mediaListData.value = result
}
