/*
 * Fetches timeline data of timeLineType through timeLineDataSuspendLambda on the IO dispatcher,
 * then assigns it to pendingItems.
 */
package app.gallery.viewmodel

import viewmodel.HomeViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeViewModel.refreshTimeLineCoroutine(timeLineType: Int) {
    pendingItems.value = withContext(Dispatchers.IO) {
        gallery.repository.timeLineDataSuspendLambda(repository, timeLineType)
    }
}
