package gallery.repository

import app.media.data.MediaRepository
import app.media.data.SyncCallback
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Progress goes to the given SyncCallback, and the returned list comes from filterMedia.
 */
internal suspend fun restoreFromPrivateAlbumSuspendLambda(
    delegate: MediaRepository,
    mediaItems: List<MediaItem>,
    onProgressUpdateListener: SyncCallback,
): List<MediaItem> = delegate.filterMedia(mediaItems, onProgressUpdateListener)
