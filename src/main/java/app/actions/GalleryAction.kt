/*
 * Opens the gallery through GalleryLauncher once storage permission is held, and asks for it first
 * when it is not. attach drops taps that come within 250 ms of the last one, then either requests
 * read and write storage with code 100 or starts the gallery. onRequestPermissionsResult completes
 * that request. onActivityResult handles only code 102, by checking permission again and retrying
 * attach. A refusal is reported on the optional snackbar, with the message chosen by the rationale
 * check.
 */
package app.actions

import android.app.Activity
import android.content.Intent

import com.google.android.material.snackbar.Snackbar

import app.util.PermissionChecks

import app.detail.ActionClickListener

import app.gallery.GalleryLauncher

import app.permission.PermissionRequester

import videoeditor.trimmer.videoeffects.glitch.R

class GalleryAction : StorageActionBase() {
    override fun getId(): Int = R.id.btn_gallery
    override fun attach(activity: Activity) {
        val currentTime = System.currentTimeMillis()
        // The inherited lastClickTime starts at 0, so the first tap always passes. A second tap
        // 100 ms later returns here.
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
        GalleryLauncher.startMainIfPermitted(activity)
    }

    override fun onActivityResult(
        activity: Activity, snackbar: Snackbar?,
        requestCode: Int, resultCode: Int,
        data: Intent?
    ) {
        if (requestCode == 102) {
            if (PermissionChecks.hasStoragePermissions(activity)) {
                snackbar?.dismiss()
                // Permission is known to be held at this point, so attach goes on to the launcher
                // unless the call falls within 250 ms of the last tap.
                attach(activity)
            } else {
                snackbar?.setText(R.string.storage_permission_settings)
                snackbar?.setAction(android.R.string.ok, ActionDialogListener(activity, 1))
                snackbar?.show()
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
                // The grant path calls the launcher directly, so the debounce is not applied
                // again.
                GalleryLauncher.startMainIfPermitted(activity)
            } else if (!PermissionChecks.shouldShowStorageRationale(activity)) {
                // When there is no rationale to show, the snackbar carries the settings message.
                // Because all snackbar calls are null-safe, nothing is displayed when no snackbar
                // is passed.
                snackbar?.setText(R.string.storage_permission_settings)
                snackbar?.setAction(android.R.string.ok, ActionDialogListener(activity, 0))
                snackbar?.show()
            } else {
                snackbar?.setText(R.string.video_storage_permission)
                snackbar?.setAction(android.R.string.ok, ActionClickListener(this, activity))
                snackbar?.show()
            }
        }
    }
}
