package callback

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Receives the media of the albums that the view model was asked for.
 */
interface AlbumDetailCallback {
    fun onResult(mediaList: List<MediaItem>)
}
