/*
 * Runs video reversal on one picked file after storage permission is confirmed. attach drops taps
 * within 250 ms, then either requests read and write storage with code 100 or shows a picker popup
 * and an interstitial ad. onActivityResult sends the first path of a code-101 result to
 * VideoToolsActivity with function 4, and on code 102 it checks permission again and retries
 * attach. onRequestPermissionsResult completes the code-100 request and chooses among reopening
 * the picker, a settings message and a rationale message.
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

import app.detail.ActionClickListener

import app.permission.PermissionRequester

import videoeditor.trimmer.videoeffects.glitch.R

class VideoReverseAction : StorageActionBase() {
    override fun getId(): Int = R.id.btn_reverse

    override fun attach(activity: Activity) {
        val currentTime = System.currentTimeMillis()
        // A tap arriving 249 ms after the last handled one returns here; one arriving at 250 ms
        // proceeds.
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
        // The 101 passed to the popup is the code handled below as the video selection.
        UiUtils.showPopupWithContext(activity, 2, 101)
        AdsHelper.getInstance()
            .showInterstitialAd(activity, null)
    }

    override fun onActivityResult(
        activity: Activity, snackbar: Snackbar?,
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        when (requestCode) {
            101 -> {
                // resultCode is ignored. Null data, a missing "key-select-paths" extra or an empty
                // list all end without starting anything.
                if (data != null) {
                    var result: ArrayList<String>? = null
                    if (data.hasExtra("key-select-paths")) {
                        result = data.getStringArrayListExtra("key-select-paths")
                    }
                    if (!result.isNullOrEmpty()) {
                        val videoToolsIntent = Intent(activity, VideoToolsActivity::class.java)
                        // Only the first path is used: [r1, r2] opens VideoToolsActivity for r1
                        // with function 4.
                        videoToolsIntent.putExtra("data_source_path", result[0])
                        videoToolsIntent.putExtra("function", 4)
                        activity.startActivity(videoToolsIntent)
                    }
                }
            }
            102 -> {
                // Permission is checked again on code 102. When it is held, attach shows the
                // picker and the ad again.
                if (PermissionChecks.hasStoragePermissions(activity)) {
                    snackbar?.dismiss()
                    attach(activity)
                } else {
                    snackbar?.setText(R.string.storage_permission_settings)
                    snackbar?.setAction(android.R.string.ok, ActionDialogListener(
                        activity, 13))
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
                // On a grant the picker opens directly, with no ad and no debounce.
                UiUtils.showPopupWithContext(activity, 2, 101)
            } else if (!PermissionChecks.shouldShowStorageRationale(activity)) {
                // This branch is reached when permission is missing and the rationale check
                // returns false, and offers the settings message.
                snackbar?.setText(R.string.storage_permission_settings)
                snackbar?.setAction(android.R.string.ok, ActionDialogListener(
                    activity, 12))
                snackbar?.show()
            } else {
                snackbar?.setText(R.string.video_storage_permission)
                // The rationale branch's listener is given this action and the activity.
                snackbar?.setAction(android.R.string.ok, ActionClickListener(this, activity))
                snackbar?.show()
            }
        }
    }
}
