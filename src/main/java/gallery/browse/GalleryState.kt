/*
 * Process-wide LiveData holders shared by the gallery screens; each starts with no value until
 * set. mediaItems is a var, so replacing it strands observers on the old instance.
 */
package gallery.browse

import androidx.lifecycle.MutableLiveData
import app.media.model.TimeItem
import app.progress.MediaItemDetails
import com.fenvaro.photos.gallery.data.bean.MediaItem

object GalleryState {

var mediaItems =MutableLiveData<MutableList<MediaItem>>()
    val pathChanged = MutableLiveData<String>()
    val titleChanged = MutableLiveData<String>()
    val sortOrder = MutableLiveData<TimeItem>()
    val selectedPosition   = MutableLiveData<Int>()
    val selectedAlbum:MutableLiveData<MediaItemDetails>  = MutableLiveData()


}
