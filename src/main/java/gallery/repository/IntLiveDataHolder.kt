package gallery.repository

import androidx.lifecycle.MutableLiveData

/** The time line's grouping chosen in the settings (2 day, 1 month, 0 year), for its observers. */
object IntLiveDataHolder {
    @JvmField
    val countLiveData = MutableLiveData<Int>()
}
