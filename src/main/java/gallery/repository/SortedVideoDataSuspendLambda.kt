/*
 * Delegates to loadAllVideos and returns its media list, so any ordering comes only from that
 * call.
 */
package gallery.repository

import app.media.data.MediaRepository
import com.fenvaro.photos.gallery.data.bean.MediaItem

internal suspend fun sortedVideoDataSuspendLambda(delegate: MediaRepository): List<MediaItem> = delegate.loadAllVideos()
