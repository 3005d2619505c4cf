/*
 * Guards a crop feature behind storage permission and handles what comes back from the permission
 * prompt and from later activity results. attach drops rapid taps, then either asks for read and
 * write storage with code 100 or, if both are already held, opens a full-screen dialog.
 * onRequestPermissionsResult finishes the code-100 request. onActivityResult handles codes 102,
 * 104 and 105: 104 and 105 pass a selected path to VideoToolsActivity through openVideoTools, and
 * 102 checks permission again. The only state kept between calls is lastClickTime, inherited from
 * StorageActionBase.
 */
package app.actions

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent

import com.fenvaro.videoeditor.ui.videotools.VideoToolsActivity
import com.google.android.material.snackbar.Snackbar

import app.util.PermissionChecks

import java.util.ArrayList

import app.detail.ActionClickListener

import app.dialog.CustomDialogFragment
import app.dialog.ViewOption
import app.db.TypedCallbackAdapter

import app.permission.PermissionRequester

import videoeditor.trimmer.videoeffects.glitch.R

class CropAction : StorageActionBase() {
    override fun getId(): Int = R.id.btn_crop
    override fun attach(activity: Activity) {
        val currentTime = System.currentTimeMillis()
        // Taps closer than 250 ms apart are ignored. With lastClickTime at 1000, a tap at 1200
        // (gap 200) returns here and a tap at 1300 (gap 300) goes on. Because lastClickTime starts
        // at 0, the first tap always passes.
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
        openCropDialog(activity)
    }

    override fun onActivityResult(
        activity: Activity, snackbar: Snackbar?,
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        // resultCode is never read, so the case depends only on requestCode. For 104 and 105, only
        // a non-empty path list causes anything to open.
        when (requestCode) {
            104 -> openVideoTools(activity, data, 1)
            105 -> openVideoTools(activity, data, 2)
            102 -> {
                if (PermissionChecks.hasStoragePermissions(activity)) {
                    snackbar?.dismiss()
                    // Re-entering attach runs the same 250 ms check again and updates
                    // lastClickTime before checking permission.
                    attach(activity)
                } else {
                    snackbar?.setText(R.string.storage_permission_settings)
                    snackbar?.setAction(android.R.string.ok, ActionDialogListener(
                        activity, 7))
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
                // Every snackbar call is null-safe, so with no snackbar nothing is shown, but a
                // grant still opens the dialog.
                snackbar?.dismiss()
                // On a grant the dialog opens directly, which skips both the debounce and the
                // permission check in attach.
                openCropDialog(activity)
            } else if (!PermissionChecks.shouldShowStorageRationale(activity)) {
                // This runs when the rationale check returns false after a refusal. The settings
                // message is paired with an ActionDialogListener instead of a retry listener.
                snackbar?.setText(R.string.storage_permission_settings)
                snackbar?.setAction(android.R.string.ok, ActionDialogListener(
                    activity, 6))
                snackbar?.show()
            } else {
                snackbar?.setText(R.string.video_storage_permission)
                // In the rationale branch, the listener receives this action together with the
                // activity.
                snackbar?.setAction(android.R.string.ok, ActionClickListener(this, activity))
                snackbar?.show()
            }
        }
    }

    /**
     * Only the first entry of "key-select-paths" is forwarded, as "data_source_path", along with
     * the given function number. Null data, a missing extra or an empty list start nothing. For
     * example, paths [a, b] under code 104 open VideoToolsActivity for a with function 1.
     */
    fun openVideoTools(activity: Activity, data: Intent?, function: Int) {
        if (data != null) {
            var result: ArrayList<String>? = null
            if (data.hasExtra("key-select-paths")) {
                result = data.getStringArrayListExtra("key-select-paths")
            }
            if (!result.isNullOrEmpty()) {
                val videoToolsIntent = Intent(activity, VideoToolsActivity::class.java)
                videoToolsIntent.putExtra(
                    "data_source_path",
                    result[0])
                videoToolsIntent.putExtra("function", function)
                activity.startActivity(videoToolsIntent)
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun openCropDialog(activity: Activity) {
        val callbackAdapter = TypedCallbackAdapter(activity)
        // The cast requires activity to be an AppCompatActivity, otherwise it throws
        // ClassCastException. Each call builds a new adapter, and the fragment is shown under the
        // tag "crop" and can be dismissed by back or by an outside touch.
        CustomDialogFragment.Builder(R.style.Dialog_FullScreen).apply {
            cancelable = true
            canceledOnTouchOutside = true
            option = ViewOption(callbackAdapter, 0)
        }.build().show((activity as androidx.appcompat.app.AppCompatActivity).supportFragmentManager, "crop")
    }
}
