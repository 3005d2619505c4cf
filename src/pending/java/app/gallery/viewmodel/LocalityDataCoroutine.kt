package app.gallery.viewmodel

suspend fun HomeViewModel.localityDataCoroutine() {
    // Unlike the IO-wrapped loaders, this adds no dispatcher switch.
    timeLocationsAlt.value = repository.loadLocationList()
}
