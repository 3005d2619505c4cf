/*
 * Removes a media list passed back through an album detail callback on behalf of AlbumFragment3.
 * On scoped storage it builds a MediaStore trash or delete request from the fragment's media ids
 * and launches the IntentSender from the fragment. The user confirms in the system dialog, and the
 * outcome comes back to the fragment under request code 2184 or 2192. Otherwise the list goes
 * straight to the view model.
 */
package album.ui

import android.provider.MediaStore
import app.util3.StorageHelper
import com.fenvaro.photos.gallery.data.bean.MediaItem
import callback.AlbumDetailCallback

class AlbumMediaDeleteRequestListener(private val fragment: AlbumFragment3) : AlbumDetailCallback {
    override fun onResult(mediaList: List<MediaItem>) {
        if (StorageHelper.isScopedStorage()) {
            // On scoped storage an empty list launches nothing.
            if (mediaList.isNotEmpty()) {
                if (fragment.deleteChecked) {
                    val mediaIds = fragment.toMediaIdList(mediaList)
                    // No request is built when the fragment has no activity.
                    fragment.activity?.apply {
                        val trashRequest =
                            MediaStore.createTrashRequest(contentResolver, mediaIds, true)
                        fragment.startIntentSenderForResult(
                            trashRequest.intentSender,
                            2184,
                            null,
                            0,
                            0,
                            0,
                            null
                        )
                    }
                } else {
                    val mediaIds = fragment.toMediaIdList(mediaList)
                    fragment.activity?.apply {
                        val deleteRequest =
                            MediaStore.createDeleteRequest(contentResolver, mediaIds)
                        fragment.startIntentSenderForResult(
                            deleteRequest.intentSender,
                            2192,
                            null,
                            0,
                            0,
                            0,
                            null
                        )
                    }
                }
            }
        } else {
            if (fragment.deleteChecked) {
                // toList() gives the view model its own copy rather than the callback's list.
                fragment.viewModel.moveMediaToTrash(mediaList.toList())
            } else {
                fragment.viewModel.dropMedia(mediaList.toList())
            }
        }
    }
}
