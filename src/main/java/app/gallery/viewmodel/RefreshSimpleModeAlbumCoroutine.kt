/*
 * Replaces noPrivateAlbums with loadAlbumsPaged(6, 0), run on the caller's own dispatcher.
 */
package app.gallery.viewmodel

import viewmodel.HomeViewModel

suspend fun HomeViewModel.refreshSimpleModeAlbumCoroutine() {
    noPrivateAlbums.value = repository.loadAlbumsPaged(6, 0)
}
