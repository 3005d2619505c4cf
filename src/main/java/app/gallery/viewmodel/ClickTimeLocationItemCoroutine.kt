/*
 * Finds the nearest time-location entry for the given item on the IO dispatcher and stores it in
 * timeLocation afterward.
 */
package app.gallery.viewmodel

import viewmodel.HomeViewModel

import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeViewModel.clickTimeLocationItemCoroutine(timeLocationItem: TimeLocationItem) {
    timeLocation.value = withContext(Dispatchers.IO) {
        repository.findNearestTimeLocation(timeLocationItem)
    }
}
