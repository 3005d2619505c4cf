/*
 * Returns whatever loadFavoriteMedia yields, with no extra filtering or ordering applied here.
 */
package gallery.repository

import app.media.data.MediaRepository
import com.fenvaro.photos.gallery.data.bean.MediaItem

internal suspend fun sortedTimeLineDataSuspendLambda(delegate: MediaRepository): List<MediaItem> = delegate.loadFavoriteMedia()
