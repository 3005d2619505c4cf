package app.gallery.viewmodel

import viewmodel.HomeViewModel

suspend fun HomeViewModel.generateFeaturedOfYear() {
    // Only syncs the media store and returns no result to the caller.
    repository.syncMediaStore()
}
