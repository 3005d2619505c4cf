/*
 * Hands the item and label straight to the HomeViewModel's repository to add the label.
 */
package app.gallery.viewmodel

import viewmodel.HomeViewModel

import com.fenvaro.photos.gallery.data.bean.MediaItem

suspend fun HomeViewModel.addLabel(item: MediaItem, label: String) {
    repository.addLabel(item, label)
}
