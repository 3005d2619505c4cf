/*
 * Stores the location list in timeLocationsAlt, loading it on the caller's own dispatcher.
 */
package app.gallery.viewmodel

import viewmodel.HomeViewModel

suspend fun HomeViewModel.localityDataCoroutine() {
    timeLocationsAlt.value = repository.loadLocationList()
}
