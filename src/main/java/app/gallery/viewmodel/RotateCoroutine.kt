/*
 * Rotates the image through the repository on the caller's dispatcher, changing no view model
 * state.
 */
package app.gallery.viewmodel

import viewmodel.HomeViewModel

import com.fenvaro.photos.gallery.data.bean.ImageItem

suspend fun HomeViewModel.rotateCoroutine(item: ImageItem) {
    repository.rotateImage(item)
}
