package display

import android.app.Activity
import android.net.Uri

/**
 * What the app does with the gallery's media, handed to the gallery screens through the callback
 * proxy (app.display.ItemSource).
 */
interface CGalleryCallback {
    /** Opens an image of the viewer in the photo editor. */
    fun onEditImage(activity: Activity?, uri: Uri?, mimeType: String?)
}
