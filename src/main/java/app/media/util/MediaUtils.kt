package app.media.util

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Under scoped storage the app may write another app's MediaStore rows only after the user grants it
 * (MediaStore.createWriteRequest, which needs the screen). The screen that starts a copy or move sets
 * this to the code that asks for that grant.
 */
@JvmField
var mediaPermissionRequester: ((List<MediaItem>) -> Unit)? = null

/** Asks, through the screen's requester, for write access to the MediaStore rows of [items]. */
fun requestMediaPermission(items: List<MediaItem>) {
    if (items.isNotEmpty()) {
        mediaPermissionRequester?.invoke(items)
    }
}
