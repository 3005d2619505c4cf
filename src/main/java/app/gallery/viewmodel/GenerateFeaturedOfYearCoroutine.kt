package app.gallery.viewmodel

import viewmodel.HomeViewModel

suspend fun HomeViewModel.generateFeaturedOfYear() {
    // Stores last year's highlights; returns no result to the caller.
    repository.generateFeaturedOfYear()
}
