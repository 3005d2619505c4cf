package app.gallery.viewmodel

import viewmodel.HomeViewModel

// Type 0 loads the time groups, any other type the location list.
suspend fun HomeViewModel.timeLocationMoreDataCoroutine(type: Int) {
    // Both branches write timeLocationGroups, so the last finished call decides its contents.
    timeLocationGroups.value = if (type == 0) {
        repository.loadTimeLocations()
    } else {
        repository.loadLocationList()
    }
}
