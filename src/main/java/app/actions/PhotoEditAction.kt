/*
 * Opens the photo editor on a single picked image once storage permission is held. attach drops
 * taps that come within 250 ms of each other, then either requests storage permission with code
 * 100 or shows a picker popup and an interstitial ad. onActivityResult takes the first Uri from
 * the code-101 result and launches PhotoEditorLauncher with it, and on code 102 it checks
 * permission again and retries attach. onRequestPermissionsResult completes the code-100 request
 * and shows the picker again without an ad when permission is granted.
 */
package app.actions

import com.fenvaro.lib.photos.editor.PhotoEditorLauncher
import net.fenvaro.android.xmlparser.ads.AdsHelper
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.google.android.material.snackbar.Snackbar

import app.util.PermissionChecks
import app.util.UiUtils

import java.util.ArrayList

import app.detail.DialogConfirmListener

import app.permission.PermissionRequester

import videoeditor.trimmer.videoeffects.glitch.R

class PhotoEditAction : StorageActionBase() {
    override fun getId(): Int = R.id.layout_photo_edit

    @SuppressLint("MissingPermission")
    override fun attach(activity: Activity) {
        val currentTime = System.currentTimeMillis()
        // The first tap always passes because lastClickTime starts at 0. After that, a gap of 249
        // ms is dropped and a gap of 250 ms is accepted.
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
        // The 101 given to the popup matches the request code that onActivityResult treats as the
        // image selection.
        UiUtils.showPopupWithContext(activity, 1, 101)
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
                // resultCode is ignored. A launch needs only a non-null Intent that carries a
                // non-empty "key-select-uris" list.
                if (data != null) {
                    var result: ArrayList<Uri>? = null
                    if (data.hasExtra("key-select-uris")) {
                        result = data.getParcelableArrayListExtra("key-select-uris")
                    }
                    if (!result.isNullOrEmpty()) {
                        val imageUris = ArrayList<Uri>()
                        // Only the first selected Uri is used even when several come back: [u1,
                        // u2] edits only u1.
                        val uri = result[0]

                        PhotoEditorLauncher.Builder(activity).apply {
                            this.requestCode = -1
                            // imageUris was just created empty, so the size test always holds and
                            // only the null check matters. A null first element launches the
                            // editor with an empty list.
                            if (uri != null && imageUris.size == 0) {
                                imageUris.add(uri)
                            }
                            this.imageUris = imageUris
                            fragment = null
                            containEraser = true
                            savePath = null
                            // No editor type is set here, unlike the poster and collage choice
                            // made for multi-image selection.
                            editorType = null
                            editorStyle = null
                            showStyle = false
                            functionType = "photoEditor"
                            intentUri = "collage.photocollage.editor.collagemaker"
                            downloadTipTitle = null
                            downloadTipContent = null
                            sourceFrom = null
                            removePromotion = false
                            jumpAppTipTitle = null
                            jumpAppIcon = -1
                            intentAction = null
                            loadAds = true
                            keepExif = false
                            privateDirectory = false
                            selectPosition = -1
                            selectPath = null
                            stickerGroupName = null
                            showSetting = true
                            transparentBackground = true
                            followSystem = false
                            imageFormat = null
                            immersiveStatusBar = false
                            // launch() is the final call, made after every field has been assigned
                            // inside apply.
                            launch()
                        }
                    }
                }
            }
            102 -> {
                // Permission is checked again on code 102. When it is held, attach runs again,
                // showing the picker and the ad.
                if (PermissionChecks.hasStoragePermissions(activity)) {
                    snackbar?.dismiss()
                    attach(activity)
                } else {
                    // If permission is still missing, the snackbar shows the settings message with
                    // a listener created from the activity.
                    snackbar?.setText(R.string.storage_permission_settings)
                    snackbar?.setAction(
                        android.R.string.ok, ActionDialogListener(
                            activity, 11
                        )
                    )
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
                // This grant path opens the picker directly, skipping both the debounce and the
                // interstitial ad.
                UiUtils.showPopupWithContext(activity, 1, 101)
            } else if (!PermissionChecks.shouldShowStorageRationale(activity)) {
                // Runs only when permission was refused and the rationale check returns false.
                snackbar?.setText(R.string.storage_permission_settings)
                snackbar?.setAction(
                    android.R.string.ok, ActionDialogListener(
                        activity, 10
                    )
                )
                snackbar?.show()
            } else {
                snackbar?.setText(R.string.photo_storage_permission)
                // The rationale branch uses DialogConfirmListener, which receives this action and
                // the activity.
                snackbar?.setAction(android.R.string.ok, DialogConfirmListener(this, activity))
                snackbar?.show()
            }
        }
    }
}
