package app.actions

import net.fenvaro.android.xmlparser.ads.AdsHelper
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.google.android.material.snackbar.Snackbar

import app.util.PermissionChecks
import app.util.UiUtils

import java.util.ArrayList

import app.permission.PermissionRequester
import app.gallery.dialog.ActionClickListener

import videoeditor.trimmer.videoeffects.glitch.R

class PhotoCollageAction : StorageActionBase() {
    override fun getId(): Int = R.id.layout_collage

    @SuppressLint("MissingPermission")
    override fun attach(activity: Activity) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime < 250) return
        lastClickTime = currentTime

        // Without storage access no popup is shown, and the flow resumes in
        // onRequestPermissionsResult with code 100.
        if (!PermissionChecks.hasStoragePermissions(activity)) {
            PermissionRequester.request(
                activity, arrayOf(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 100
            )
            return
        }
        // The picker result comes back under request code 101.
        UiUtils.showPopup(activity, 1, 9,
            0, 101, 8)
        AdsHelper.getInstance().showInterstitialAd(activity, null)
    }

    override fun onActivityResult(
        activity: Activity,
        snackbar: Snackbar?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        when (requestCode) {
            101 -> {
                // resultCode is not checked. A null intent, a missing key or an empty list all end
                // here without opening the editor.
                if (data != null) {
                    var result: ArrayList<Uri>? = null
                    if (data.hasExtra("key-select-uris")) {
                        result = data.getParcelableArrayListExtra("key-select-uris")
                    }
                    if (!result.isNullOrEmpty()) {
                        ArrayList<Uri>()
                        // One selected image opens as "Poster" and two or more as "Collage". For
                        // example, 3 uris gives "Collage".
                        val editorType = if (result.size == 1) {
                            "Poster"
                        } else "Collage"
                        // The whole selection is passed on, unlike PhotoEditAction, which keeps
                        // only the first uri.
                        com.fenvaro.lib.photos.editor.a_2.a_3(activity).apply {
                            b = -1
                            c = result
                            d = null
                            e = true
                            f = null
                            g = editorType
                            h = null
                            i = false
                            j = "photoEditor"
                            k = "collage.photocollage.editor.collagemaker"
                            l = null
                            m = null
                            n = null
                            q = false
                            o = null
                            p = -1
                            r = null
                            s = true
                            t = false
                            u = false
                            v = -1
                            w = null
                            x = null
                            y = true
                            z = true
                            A = false
                            B = null
                            C = false
                            a()
                        }
                    }
                }
            }
            // Code 102 re-checks permission and restarts attach if it is now granted.
            102 -> {
                if (PermissionChecks.hasStoragePermissions(activity)) {
                    snackbar?.c(3)
                    attach(activity)
                } else {
                    snackbar?.l(R.string.storage_permission_settings)
                    snackbar?.k(
                        android.R.string.ok, ActionDialogListener(
                            activity, 3
                        )
                    )
                    snackbar?.m()
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(
        activity: Activity, snackbar: Snackbar?,
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        // grantResults is ignored. The branch follows the current permission state: granted,
        // denied with no rationale allowed, or denied with rationale still allowed.
        if (requestCode == 100) {
            if (PermissionChecks.hasStoragePermissions(activity)) {
                snackbar?.c(3)
                UiUtils.showPopup(activity, 1, 9,
                    0, 101, 8)
            } else if (!PermissionChecks.shouldShowStorageRationale(activity)) {
                snackbar?.l(R.string.storage_permission_settings)
                snackbar?.k(
                    android.R.string.ok, ActionDialogListener(
                        activity, 2
                    )
                )
                snackbar?.m()
            } else {
                snackbar?.l(R.string.photo_storage_permission)
                snackbar?.k(android.R.string.ok, ActionClickListener(this, activity))
                snackbar?.m()
            }
        }
    }
}
