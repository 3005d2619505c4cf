/*
 * Lets the user pick photos once storage permission is granted, then opens a photo editor on them:
 * poster mode for one image, collage mode for several. attach drops rapid taps and requests
 * permission with code 100 when it is missing. Otherwise it shows a picker popup with 101 and then
 * an interstitial ad. onActivityResult turns the "key-select-uris" list from code 101 into a
 * PhotoEditorLauncher launch, and handles 102 by checking permission again.
 * onRequestPermissionsResult completes the code-100 request, and on a grant it reopens the popup
 * without an ad.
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

import app.permission.PermissionRequester
import app.gallery.dialog.ActionClickListener

import videoeditor.trimmer.videoeffects.glitch.R

class PhotoCollageAction : StorageActionBase() {
    override fun getId(): Int = R.id.layout_collage

    @SuppressLint("MissingPermission")
    override fun attach(activity: Activity) {
        val currentTime = System.currentTimeMillis()
        // A tap 200 ms after the previous handled one returns here; one 250 ms or more later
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
        // The 101 passed here is the same value onActivityResult handles as the selection result.
        // The ad call follows the popup in the same tap.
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
            // resultCode is not consulted. Only a non-null Intent that carries a non-empty Uri
            // list leads to a launch; anything else is ignored silently.
            101 -> {
                if (data != null) {
                    var result: ArrayList<Uri>? = null
                    if (data.hasExtra("key-select-uris")) {
                        result = data.getParcelableArrayListExtra("key-select-uris")
                    }
                    if (!result.isNullOrEmpty()) {
                        ArrayList<Uri>()
                        // The size is at least 1 here because empty lists were excluded above. One
                        // selected Uri gives "Poster", and three give "Collage".
                        val editorType = if (result.size == 1) {
                            "Poster"
                        } else "Collage"
                        // All selected Uris are passed to the editor as imageUris, and launch()
                        // runs last, after every builder field has been assigned inside apply.
                        PhotoEditorLauncher.Builder(activity).apply {
                            this.requestCode = -1
                            imageUris = result
                            fragment = null
                            containEraser = true
                            savePath = null
                            this.editorType = editorType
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
                            launch()
                        }
                    }
                }
            }
            102 -> {
                // Permission is checked again rather than assumed. A grant re-enters attach, which
                // shows the popup and then the ad.
                if (PermissionChecks.hasStoragePermissions(activity)) {
                    snackbar?.dismiss()
                    attach(activity)
                } else {
                    // If permission is still missing, the snackbar is reused with the settings
                    // message and a listener built with the activity.
                    snackbar?.setText(R.string.storage_permission_settings)
                    snackbar?.setAction(
                        android.R.string.ok, ActionDialogListener(
                            activity, 3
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
                // Unlike attach, this grant path shows the popup with no interstitial ad and no
                // debounce.
                UiUtils.showPopup(activity, 1, 9,
                    0, 101, 8)
            } else if (!PermissionChecks.shouldShowStorageRationale(activity)) {
                // When the rationale check returns false, the settings message is offered.
                // Otherwise the photo-specific rationale text is shown.
                snackbar?.setText(R.string.storage_permission_settings)
                snackbar?.setAction(
                    android.R.string.ok, ActionDialogListener(
                        activity, 2
                    )
                )
                snackbar?.show()
            } else {
                snackbar?.setText(R.string.photo_storage_permission)
                // The rationale listener receives this action and the activity.
                snackbar?.setAction(android.R.string.ok, ActionClickListener(this, activity))
                snackbar?.show()
            }
        }
    }
}
