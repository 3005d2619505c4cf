/*
 * Process-wide LiveData holding the media list that the search grid observes.
 */
package app.search.ui

import androidx.lifecycle.MutableLiveData
import com.fenvaro.photos.gallery.data.bean.MediaItem

object SharedMediaHolder {
    var mediaItems: MutableLiveData<List<MediaItem>?> = MutableLiveData()
}
