/*
 * Suspends on loadAllImages and returns that media list, with no sorting done in this function.
 */
package gallery.repository

import app.media.data.MediaRepository
import com.fenvaro.photos.gallery.data.bean.MediaItem

internal suspend fun sortedImageDataSuspendLambda(delegate: MediaRepository): List<MediaItem> = delegate.loadAllImages()
