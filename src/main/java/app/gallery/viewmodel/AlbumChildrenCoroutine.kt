/*
 * Loads the given album's media on the IO dispatcher and then assigns the list to mediaListData
 * back on the caller's context.
 */
package app.gallery.viewmodel

import com.fenvaro.photos.gallery.data.bean.AlbumItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CGalleryPickerViewModel.albumChildrenCoroutine(
    albumItem: AlbumItem,
    mediaType: Int
) {
    val result = withContext(Dispatchers.IO) {
        repository.loadAlbumMedia(albumItem)
    }
    mediaListData.value = result
}
