/*
 * Runs videoSorter on videoItems and trashLoader on imageItems in parallel, and once both finish
 * returns the image list that was handed to trashLoader.
 */
package app.media.data

import com.fenvaro.photos.gallery.data.bean.ImageItem
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun DataSourceSync.preloadSyncJob(): List<ImageItem> = coroutineScope {
    val videoSync = async {
        videoSorter.process(videoItems)
    }
    val imageSync = async {
        val items = imageItems
        trashLoader.process(items)
        items
    }
    videoSync.join()
    imageSync.await()
}
