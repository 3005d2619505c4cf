package app.gallery.viewmodel

suspend fun HomeViewModel.generateFeaturedOfYear() {
    // Only syncs the media store and returns no result to the caller.
    repository.syncMediaStore()
}
