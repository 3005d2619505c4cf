/*
 * Forwards mediaType to loadMediaByDate and returns the repository's media list as it is produced.
 */
package gallery.repository

import app.media.data.MediaRepository
import com.fenvaro.photos.gallery.data.bean.MediaItem

internal suspend fun recycleBinDataSuspendLambda(delegate: MediaRepository, mediaType: Int): List<MediaItem> = delegate.loadMediaByDate(mediaType)
