/*
 * Loads image and video rows from MediaStore in parallel, keeps only rows whose file exists, sorts
 * them with MediaItem.COMPARATOR and stores them in imageItems and videoItems. After both loads
 * finish, it hands the image list to mediaStoreLoader and the video list to imageSorter in
 * parallel, and it sets both loaded flags only after coroutineScope returns. A query that throws
 * or returns null leaves the matching field unchanged.
 */
package app.media.data

import android.provider.MediaStore
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import java.io.File
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun DataSourceSync.preloadDataJob() {
    coroutineScope {
        val imageDeferred = async {
            val images = try {
                // The provider orders rows newest taken first, with the higher id first on ties,
                // but the list is sorted again below.
                contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    ImageItem.PROJECTION_ARRAY, null, null, "datetaken DESC, _id DESC"
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            images?.let {
                try {
                    val imageList = arrayListOf<ImageItem>()
                    while (images.moveToNext()) {
                        // Rows the CREATOR cannot turn into an item are skipped, and an item with
                        // a null path is dropped as well.
                        val newItem = ImageItem.CREATOR.fromCursor(images) ?: continue
                        // Only keep items whose file is still on disk
                        newItem.path?.let {
                            if (File(it).exists()) {
                                imageList.add(newItem)
                            }
                        }
                    }
                    imageList.sortWith(MediaItem.COMPARATOR)
                    imageItems = imageList
                } finally {
                    // The cursor is closed even when fromCursor or the file check throws.
                    images.close()
                }
            }
        }
        val videoDeferred = async {
            val videos = try {
                contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    VideoItem.PROJECTION_ARRAY, null, null, "datetaken DESC, _id DESC"
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            videos?.let {
                try {
                    val videoList = arrayListOf<VideoItem>()
                    while (videos.moveToNext()) {
                        val newItem = VideoItem.CREATOR.fromCursor(videos, false) ?: continue
                        // Only keep items whose file is still on disk
                        newItem.path?.let {
                            if (File(it).exists()) {
                                videoList.add(newItem)
                            }
                        }
                    }
                    videoList.sortWith(MediaItem.COMPARATOR)
                    videoItems = videoList
                } finally {
                    videos.close()
                }
            }
        }

        // Both loads must finish before the second stage reads the fields, and a failure in either
        // child cancels the whole scope.
        imageDeferred.join()
        videoDeferred.await()

        val imageSync = async {
            val items = imageItems
            mediaStoreLoader.process(items)
            items
        }
        val videoSync = async {
            imageSorter.process(videoItems)
        }

        imageSync.join()
        videoSync.await()
    }
    // These flags are set only when the scope completes, so an exception inside leaves both
    // unchanged.
    imagesLoaded = true
    videosLoaded = true
}
