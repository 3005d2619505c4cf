/*
 * Loads timeline media on the IO dispatcher, finds the clicked item in it, and publishes that
 * position and the full list through GalleryLiveDataHolder.
 */
package app.gallery.viewmodel

import viewmodel.HomeViewModel

import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.GalleryLiveDataHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeViewModel.timeLineDetailCoroutine(clickItem: MediaItem?, inSelect: Boolean) {
    val result = withContext(Dispatchers.IO) {
        gallery.repository.sortedTimeLineDataSuspendLambda(repository)
    }
    clickItem?.let { item ->
        val index = result.binarySearch(item, MediaItem.COMPARATOR)
        if (index >= 0) {
            if (inSelect) {
                GalleryLiveDataHolder.countLiveData.setValue(index)
            } else {
                GalleryLiveDataHolder.progressLiveData.setValue(index)
            }
        } else {
            if (inSelect) {
                GalleryLiveDataHolder.countLiveData.setValue(0)
            } else {
                GalleryLiveDataHolder.progressLiveData.setValue(0)
            }
        }
    }
    GalleryLiveDataHolder.mediaItemsLiveData.setValue(result)
}
