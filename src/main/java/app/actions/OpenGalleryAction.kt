/*
 * Starts the gallery through GalleryLauncher from the gallery menu item, requesting storage
 * permission first when it is missing. A debounced attach either sends the permission request with
 * code 100 or launches directly. onRequestPermissionsResult handles code 100 and chooses between
 * launching, a settings message or a rationale message. onActivityResult reacts only to code 102,
 * where permission is checked again before attach is retried.
 */
package app.actions

import android.app.Activity
import android.content.Intent

import com.google.android.material.snackbar.Snackbar

import app.util.PermissionChecks

import app.gallery.GalleryLauncher

import app.permission.PermissionRequester
import app.gallery.dialog.ActionClickListener

import videoeditor.trimmer.videoeffects.glitch.R

class OpenGalleryAction : StorageActionBase() {
    override fun getId(): Int = R.id.action_gallery
    override fun attach(activity: Activity) {
        val currentTime = System.currentTimeMillis()
        // Example: with lastClickTime at 5000, a tap at 5249 is dropped and a tap at 5250 is
        // handled, because the test is strictly less than 250.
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
        // Every other request code is ignored here, including 100, which arrives through
        // onRequestPermissionsResult instead.
        if (requestCode == 102) {
            if (PermissionChecks.hasStoragePermissions(activity)) {
                snackbar?.dismiss()
                // Permission is held at this point, so attach reaches the launcher unless the call
                // falls within 250 ms of the last tap.
                attach(activity)
            } else {
                snackbar?.setText(R.string.storage_permission_settings)
                snackbar?.setAction(android.R.string.ok, ActionDialogListener(
                    activity, 8))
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
                // A grant launches the gallery without going back through attach, so lastClickTime
                // is left unchanged.
                GalleryLauncher.startMainIfPermitted(activity)
            } else if (!PermissionChecks.shouldShowStorageRationale(activity)) {
                // This branch runs only when permission is still missing and the rationale check
                // returns false. The settings message is then shown with an ActionDialogListener.
                snackbar?.setText(R.string.storage_permission_settings)
                snackbar?.setAction(android.R.string.ok, ActionDialogListener(
                    activity, 9))
                snackbar?.show()
            } else {
                snackbar?.setText(R.string.video_storage_permission)
                // The rationale branch uses the ActionClickListener from app.gallery.dialog, which
                // receives this action and the activity.
                snackbar?.setAction(android.R.string.ok, ActionClickListener(this, activity))
                snackbar?.show()
            }
        }
    }
}
