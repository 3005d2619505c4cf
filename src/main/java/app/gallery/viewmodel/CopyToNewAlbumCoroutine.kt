/*
 * Suspends while the repository adds the items to the named album, passing the progress listener
 * along unchanged.
 */
package app.gallery.viewmodel

import com.fenvaro.photos.gallery.data.bean.MediaItem
import app.media.data.SyncCallback

suspend fun CGalleryPickerViewModel.copyToNewAlbumCoroutine(
    albumName: String,
    mediaItems: List<MediaItem>,
    onProgressUpdateListener: SyncCallback
) {
    repository.addMediaToAlbum(albumName, mediaItems, onProgressUpdateListener)
}
