/*
 * Starts video compression on one picked file once storage permission is held. attach drops taps
 * within 250 ms, then either requests read and write storage with code 100 or shows a picker popup
 * and an interstitial ad. onActivityResult takes the first path from a code-101 result and opens
 * VideoToolsActivity with function 3, and on code 102 it checks permission again and retries
 * attach. onRequestPermissionsResult completes the code-100 request. All feedback goes through the
 * optional snackbar.
 */
package app.actions

import net.fenvaro.android.xmlparser.ads.AdsHelper
import android.app.Activity
import android.content.Intent

import com.fenvaro.videoeditor.ui.videotools.VideoToolsActivity
import com.google.android.material.snackbar.Snackbar

import app.util.PermissionChecks
import app.util.UiUtils

import java.util.ArrayList

import app.detail.DialogConfirmListener

import app.permission.PermissionRequester

import videoeditor.trimmer.videoeffects.glitch.R

class VideoCompressAction : StorageActionBase() {
    override fun getId(): Int = R.id.btn_compress
    override fun attach(activity: Activity) {
        val currentTime = System.currentTimeMillis()
        // Example: a tap at 10000 after a handled tap at 9900 (gap 100) is dropped; a tap at 10300
        // is handled and becomes the new lastClickTime.
        if (currentTime - lastClickTime < 250) return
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
        // The 101 here is the code that onActivityResult later matches as the video selection.
        UiUtils.showPopupWithContext(activity, 2, 101)
        AdsHelper.getInstance().showInterstitialAd(activity, null)
    }

    override fun onActivityResult(
        activity: Activity, snackbar: Snackbar?,
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        when (requestCode) {
            // resultCode is not read. The Intent must be non-null and must carry a non-empty
            // "key-select-paths" list before anything starts.
            101 -> {
                if (data != null) {
                    var result: ArrayList<String>? = null
                    if (data.hasExtra("key-select-paths")) {
                        result = data.getStringArrayListExtra("key-select-paths")
                    }
                    if (!result.isNullOrEmpty()) {
                        val videoToolsIntent = Intent(activity, VideoToolsActivity::class.java)
                        // Only the first path is forwarded: [v1, v2] opens VideoToolsActivity for
                        // v1 with function 3.
                        videoToolsIntent.putExtra("data_source_path", result[0])
                        videoToolsIntent.putExtra("function", 3)
                        activity.startActivity(videoToolsIntent)
                    }
                }
            }
            102 -> {
                // A 102 result triggers a fresh permission check, and re-entering attach passes
                // through the debounce again.
                if (PermissionChecks.hasStoragePermissions(activity)) {
                    snackbar?.dismiss()
                    attach(activity)
                } else {
                    snackbar?.setText(R.string.storage_permission_settings)
                    snackbar?.setAction(android.R.string.ok, ActionDialogListener(activity, 5))
                    snackbar?.show()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        activity: Activity, snackbar: Snackbar?,
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        if (requestCode == 100) {
            if (PermissionChecks.hasStoragePermissions(activity)) {
                snackbar?.dismiss()
                // On a grant the picker opens directly, without the ad or the debounce that attach
                // applies.
                UiUtils.showPopupWithContext(activity, 2, 101)
            } else if (!PermissionChecks.shouldShowStorageRationale(activity)) {
                // A refusal with no rationale to show leads to the settings message.
                snackbar?.setText(R.string.storage_permission_settings)
                snackbar?.setAction(android.R.string.ok, ActionDialogListener(activity, 4))
                snackbar?.show()
            } else {
                snackbar?.setText(R.string.video_storage_permission)
                // Otherwise the video rationale text is shown with DialogConfirmListener, which is
                // given this action and the activity.
                snackbar?.setAction(android.R.string.ok, DialogConfirmListener(this, activity))
                snackbar?.show()
            }
        }
    }
}
