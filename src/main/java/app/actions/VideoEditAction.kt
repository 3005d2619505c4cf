/*
 * Collects picked media paths and their types, then opens VideoEditActivity with them once storage
 * permission is held. attach drops rapid taps, then either requests storage permission with code
 * 100 or shows a picker popup followed by an interstitial ad. onActivityResult forwards the
 * code-101 selection, and on code 102 it checks permission again and retries attach.
 * onRequestPermissionsResult finishes the code-100 request and, on a grant, reopens the popup
 * without an ad.
 */
package app.actions

import net.fenvaro.android.xmlparser.ads.AdsHelper
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent

import com.fenvaro.videoeditor.ui.editor.VideoEditActivity
import com.google.android.material.snackbar.Snackbar

import app.util.PermissionChecks
import app.util.UiUtils

import java.util.ArrayList

import app.permission.PermissionRequester
import app.gallery.dialog.ActionClickListener

import videoeditor.trimmer.videoeffects.glitch.R

class VideoEditAction : StorageActionBase() {
    override fun getId(): Int = R.id.layout_video_edit

    @SuppressLint("MissingPermission")
    override fun attach(activity: Activity) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime < 250) return
        // Two taps 120 ms apart count as one. lastClickTime changes only when a tap passes this
        // check.
        lastClickTime = currentTime
        if (!PermissionChecks.hasStoragePermissions(activity)) {
            PermissionRequester.request(
                activity, arrayOf(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 100
            )
            return
        }
        // The 101 argument matches the request code that onActivityResult turns into a
        // VideoEditActivity launch.
        UiUtils.showPopup(activity, 0, 9,
            0, 101, 8)

        AdsHelper.getInstance()
            .showInterstitialAd(activity, null)
    }

    override fun onActivityResult(
        activity: Activity, snackbar: Snackbar?,
        requestCode: Int, resultCode: Int,
        data: Intent?
    ) {
        when (requestCode) {
            101 -> {
                // Any non-null Intent leads to a launch, even with no selection, because missing
                // extras become empty lists instead of stopping the flow.
                if (data != null) {
                    var mediaUris: ArrayList<String>? = null
                    if (data.hasExtra("key-select-paths")) {
                        mediaUris = data.getStringArrayListExtra("key-select-paths")
                    }

                    // Without this line, a missing "key-select-paths" extra would pass null to
                    // putStringArrayListExtra.
                    if (mediaUris == null) mediaUris = ArrayList()

                    var types: ArrayList<String>? = null
                    if (data.hasExtra("key-select-media-types")) {
                        types = data.getStringArrayListExtra("key-select-media-types")
                    }
                    // Missing media types become an empty list, the same way missing paths do.
                    val mimeTypes = types ?: ArrayList()
                    val intent = Intent(activity, VideoEditActivity::class.java)
                    // Paths and types are passed as two separate extras, unchanged, and their
                    // sizes are not compared here.
                    intent.putStringArrayListExtra("data_source_path_list", mediaUris)
                    intent.putStringArrayListExtra("mime_type_list", mimeTypes)
                    activity.startActivity(intent)
                }
            }
            102 -> {
                // On 102, permission is checked again. When it is held, attach runs again with its
                // debounce.
                if (PermissionChecks.hasStoragePermissions(activity)) {
                    snackbar?.dismiss()
                    attach(activity)
                } else {
                    snackbar?.setText(R.string.storage_permission_settings)
                    snackbar?.setAction(android.R.string.ok, ActionDialogListener(
                        activity, 14))
                    snackbar?.show()
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(
        activity: Activity, snackbar: Snackbar?,
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        if (requestCode == 100) {
            if (PermissionChecks.hasStoragePermissions(activity)) {
                snackbar?.dismiss()
                // A grant reopens the picker directly, skipping the interstitial ad and the
                // debounce.
                UiUtils.showPopup(activity, 0, 9,
                    0, 101, 8)
            } else if (!PermissionChecks.shouldShowStorageRationale(activity)) {
                // Runs when permission is still refused and the rationale check returns false, and
                // offers the settings message.
                snackbar?.setText(R.string.storage_permission_settings)
                snackbar?.setAction(android.R.string.ok, ActionDialogListener(
                    activity, 15))
                snackbar?.show()
            } else {
                snackbar?.setText(R.string.video_storage_permission)
                // The rationale branch gives the app.gallery.dialog ActionClickListener this
                // action and the activity.
                snackbar?.setAction(android.R.string.ok, ActionClickListener(this, activity))
                snackbar?.show()
            }
        }
    }
}
