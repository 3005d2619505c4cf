/*
 * Asks MediaStore for write access to media on behalf of AlbumFragment2. It first replaces
 * selectedMedia with this list, so the fragment still holds the items when the result returns
 * under request code 256. No request is made without an activity.
 */
package album.ui

import android.provider.MediaStore
import com.fenvaro.photos.gallery.data.bean.MediaItem
import callback.AlbumDetailCallback

class MediaWriteRequestListener(private val fragment: AlbumFragment2) : AlbumDetailCallback {
    override fun onResult(mediaList: List<MediaItem>) {
        fragment.selectedMedia.run {
            clear()
            addAll(mediaList)
        }
        val mediaIds = fragment.mapMediaIds(mediaList)
        fragment.activity?.apply {
            val writeRequest =
                MediaStore.createWriteRequest(contentResolver, mediaIds)
            fragment.startIntentSenderForResult(
                writeRequest.intentSender,
                256,
                null,
                0,
                0,
                0,
                null
            )
        }
    }
}
