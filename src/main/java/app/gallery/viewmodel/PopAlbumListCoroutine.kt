/*
 * Builds popAlbumListData from paged albums plus a recent album, which goes first whenever it is
 * kept.
 */
package app.gallery.viewmodel

import com.fenvaro.photos.gallery.data.bean.AlbumItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CGalleryPickerViewModel.popAlbumListCoroutine(mediaType: Int) {
    val repo = repository
    val albums = repo.loadAlbumsPaged(3, mediaType)
    val recent = withContext(Dispatchers.IO) { gallery.repository.recentAlbumSuspendLambda(repository) }

    val result = ArrayList<AlbumItem>()
    // Type 1 keeps entries with a primary count above zero, and type 2 uses the secondary count;
    // any other value keeps everything. With type 2 and a recent secondary count of 0, the list
    // starts at the first qualifying album.
    when (mediaType) {
        1 -> {
            if (recent.getPrimaryCount() > 0) result.add(recent)
            for (item in albums) {
                if (item.getPrimaryCount() > 0) result.add(item)
            }
        }
        2 -> {
            if (recent.getSecondaryCount() > 0) result.add(recent)
            for (item in albums) {
                if (item.getSecondaryCount() > 0) result.add(item)
            }
        }
        else -> {
            result.add(recent)
            result.addAll(albums)
        }
    }
    popAlbumListData.value = result
}
