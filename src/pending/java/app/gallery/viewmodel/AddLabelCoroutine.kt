package app.gallery.viewmodel

import viewmodel.HomeViewModel

import com.fenvaro.photos.gallery.data.bean.MediaItem

suspend fun HomeViewModel.addLabel(item: MediaItem, label: String) {
    // The label is passed to renameMedia as the item's new name.
    repository.renameMedia(item, label)
}
