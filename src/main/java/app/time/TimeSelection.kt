/*
 * A process-wide singleton holding the shared selected TimeItem as observable LiveData.
 */
package app.time

import androidx.lifecycle.MutableLiveData
import app.media.model.TimeItem

object TimeSelection {
    @JvmField
    val timeSelection = MutableLiveData<TimeItem>()
}
