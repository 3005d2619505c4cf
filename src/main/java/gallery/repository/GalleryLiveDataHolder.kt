package gallery.repository

import androidx.lifecycle.MutableLiveData
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * The list that the full-screen viewer pages through and the positions the grids hand it: the
 * grids fill it when an item is opened, the viewer observes it.
 */
object GalleryLiveDataHolder {
    /** The items the viewer shows. */
    @JvmField
    val mediaItemsLiveData = MutableLiveData<List<MediaItem>>()

    /** The position to open when the viewer shows the items. */
    @JvmField
    val progressLiveData = MutableLiveData<Int>()

    /** The position to open when the viewer was started from a selection. */
    @JvmField
    val countLiveData = MutableLiveData<Int>()

    /** The items picked in the viewer while selecting. */
    @JvmField
    val selectedMediaLiveData = MutableLiveData<List<MediaItem>>()
}
