/*
 * Passes mediaType straight to loadMediaPage and returns that list of media items unchanged.
 */
package gallery.repository

import app.media.data.MediaRepository
import com.fenvaro.photos.gallery.data.bean.MediaItem

internal suspend fun privateDataSuspendLambda(delegate: MediaRepository, mediaType: Int): List<MediaItem> = delegate.loadMediaPage(mediaType)
