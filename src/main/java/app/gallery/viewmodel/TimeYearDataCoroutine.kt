/*
 * Stores loadTimeLocations() in timeLocations, run on the caller's own dispatcher.
 */
package app.gallery.viewmodel

import viewmodel.HomeViewModel

suspend fun HomeViewModel.timeYearDataCoroutine() {
    timeLocations.value = repository.loadTimeLocations()
}
