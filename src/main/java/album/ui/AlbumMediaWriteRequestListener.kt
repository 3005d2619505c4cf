/*
 * Asks MediaStore for write access to the given media for AlbumFragment3. It first replaces the
 * fragment's mediaItems with this list, so the items are still held when the result arrives under
 * request code 2185. Nothing is launched if the fragment is detached from its activity.
 */
package album.ui

import android.provider.MediaStore
import com.fenvaro.photos.gallery.data.bean.MediaItem
import callback.AlbumDetailCallback

class AlbumMediaWriteRequestListener(private val fragment: AlbumFragment3) : AlbumDetailCallback {
    override fun onResult(mediaList: List<MediaItem>) {
        fragment.mediaItems.run {
            clear()
            addAll(mediaList)
        }
        val mediaIds = fragment.toMediaIdList(mediaList)
        fragment.activity?.apply {
            val writeRequest =
                MediaStore.createWriteRequest(contentResolver, mediaIds)
            fragment.startIntentSenderForResult(
                writeRequest.intentSender,
                2185,
                null,
                0,
                0,
                0,
                null
            )
        }
    }
}
