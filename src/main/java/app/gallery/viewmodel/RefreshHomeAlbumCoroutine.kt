/*
 * Replaces noPrivateAlbums with loadAlbumsPaged(4, 0), run on the caller's own dispatcher.
 */
package app.gallery.viewmodel

import viewmodel.HomeViewModel

suspend fun HomeViewModel.refreshHomeAlbumCoroutine() {
    noPrivateAlbums.value = repository.loadAlbumsPaged(4, 0)
}
