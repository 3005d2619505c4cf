package app.actions

import android.app.Activity
import android.content.Intent

import app.action.Action

/**
 * Base for actions that need storage permission. Subclasses receive activity and permission
 * results and route them by request code.
 */
abstract class StorageActionBase : Action {
    // Time of the last handled click, used to ignore taps that come too quickly
    var lastClickTime: Long = 0

    abstract fun onActivityResult(
        activity: Activity, snackbar: com.google.android.material.snackbar.Snackbar?,
        requestCode: Int, resultCode: Int, data: Intent?
    )

    abstract fun onRequestPermissionsResult(
        activity: Activity, snackbar: com.google.android.material.snackbar.Snackbar?,
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    )
}
