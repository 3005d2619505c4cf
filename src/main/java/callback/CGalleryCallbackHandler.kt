package callback

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher
import com.fenvaro.videoeditor.ui.videotools.VideoToolsActivity
import display.CGalleryCallback

/**
 * The app's callback for the gallery: picked or viewed images open in the photo editor, a picked
 * video in the video tools.
 */
class CGalleryCallbackHandler : CGalleryCallback {

    /**
     * The picks of a collage or poster picker open in the editor together. The editor type is the
     * one that started the picker (its key-editor-type extra); without it one image opens as a
     * poster and more as a collage.
     */
    fun onResult(activity: Activity?, uris: ArrayList<Uri>) {
        if (activity == null || uris.isEmpty()) return
        val type = activity.intent?.getStringExtra("key-editor-type")
            ?: if (uris.size == 1) "Poster" else "Collage"
        openEditor(activity, uris, type)
    }

    /** Opens the video tools on [path]: 1 quick crop, 2 crop and merge, 3 compress, 4 reverse. */
    fun launchAction(activity: Activity?, path: String, function: Int) {
        if (activity == null) return
        val intent = Intent(activity, VideoToolsActivity::class.java)
        intent.putExtra("data_source_path", path)
        intent.putExtra("function", function)
        activity.startActivity(intent)
    }

    override fun onEditImage(activity: Activity?, uri: Uri?, mimeType: String?) {
        if (activity == null || uri == null) return
        openEditor(activity, arrayListOf(uri), null)
    }

    /** The editor as the home's photo tiles open it, with no result asked for. */
    private fun openEditor(activity: Activity, uris: ArrayList<Uri>, type: String?) {
        PhotoEditorLauncher.Builder(activity).apply {
            requestCode = -1
            imageUris = uris
            containEraser = true
            editorType = type
            editorStyle = null
            selectPosition = -1
            launch()
        }
    }
}
