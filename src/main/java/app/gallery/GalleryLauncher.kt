/*
 * Launches gallery screens after checking, but never requesting, storage permissions. Both
 * launchers build the same permission set: below API 23 it counts as granted; otherwise
 * READ_EXTERNAL_STORAGE alone under scoped storage, or READ plus WRITE, each checked through
 * ColorUtils.checkPermission. Only when all are granted does startMainIfPermitted start
 * LibHomeActivity, or startSelect start CGallerySelectActivity for a result. Each returns whether
 * it launched, so a false result leaves any permission request to the caller. getInstance lazily
 * builds one shared instance.
 */
package app.gallery

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import app.util3.StorageHelper
import com.fenvaro.photos.gallery.common.ui.picker.CGallerySelectActivity
import com.fenvaro.photos.gallery.ui.libhome.LibHomeActivity
import compat.ColorUtils

class GalleryLauncher private constructor() {

    init {
        MutableLiveData<Any>()
    }

    companion object {
        /**
         * Cached single instance, created on the first getInstance call.
         */
        private var instance: GalleryLauncher? = null

        /**
         * Synchronized so two threads calling first at once cannot build two instances.
         */
        @Synchronized
        fun getInstance(): GalleryLauncher {
            if (instance == null) {
                instance = GalleryLauncher()
            }
            return instance!!
        }

        fun startMainIfPermitted(context: Context, isFullScreen: Boolean = false): Boolean {
            val isPermitted: Boolean
            // Before API 23 storage permissions are granted at install time, so no runtime check
            // is made.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                isPermitted = true
            } else {
                // With scoped storage only read access is checked; otherwise write access must be
                // granted too.
                val permissions: Array<String> = if (StorageHelper.isScopedStorage()) {
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                } else {
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                }
                // Storage permissions that are still missing
                val notGrantList = ArrayList<String>()
                for (permission in permissions) {
                    if (ColorUtils.checkPermission(
                            context,
                            permission
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        notGrantList.add(permission)
                    }
                }
                // True only if no permission is missing, e.g. read granted but write denied
                // without scoped storage gives false and nothing is started.
                isPermitted = notGrantList.size == 0
            }
            if (isPermitted) {
                var intent = Intent(context, LibHomeActivity::class.java)
                var bundle = Bundle()
                // Options go into a nested bundle, and the action is set both on the intent and
                // inside that bundle.
                bundle.putBoolean("args-contain-private", false)
                intent.action = "cgallery.intent.action.Go2MainNoPri"
                bundle.putString("args-intent-action", "cgallery.intent.action.Go2MainNoPri")
                if ("cgallery.intent.action.Go2MainNoPri" == "cgallery.intent.action.SimpleMain") {
                    bundle.putBoolean("key-is-simple-mode", true)
                }
                bundle.putBoolean("args-slide-setting-show", true)
                bundle.putBoolean("key-full-screen", isFullScreen)
                // The whole option bundle travels as one "args" extra, unlike startSelect, which
                // copies its keys straight into the intent extras.
                intent.putExtra("args", bundle)
                context.startActivity(intent)
            }
            return isPermitted
        }

        fun startSelect(
            activity: Activity,
            requestCode: Int,
            mediaType: Int,
            minPicked: Int,
            maxPicked: Int,
            videoContain4k: Boolean,
            isFullScreen: Boolean = false
        ): Boolean {
            // Starts true so that below API 23 the picker opens with no check.
            var isPermitted = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val permissions: Array<String> = if (StorageHelper.isScopedStorage()) {
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                } else {
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                }
                // Storage permissions that are still missing
                val notGrantList = ArrayList<String>()
                for (permission in permissions) {
                    if (ColorUtils.checkPermission(
                            activity,
                            permission
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        notGrantList.add(permission)
                    }
                }
                // Any missing permission blocks the launch; the list is used only for its size.
                if (notGrantList.size != 0) {
                    isPermitted = false
                }
            }
            if (isPermitted) {
                val intent = Intent(activity, CGallerySelectActivity::class.java)
                intent.action = "cgallery.intent.action.SELECT"
                val bundle = Bundle()
                // Media type, picking limits, 4K allowance and full-screen flag go in as top-level
                // extras for the picker.
                bundle.putInt("key-media-type", mediaType)
                bundle.putInt("key-max-picked", maxPicked)
                bundle.putInt("key-min-picked", minPicked)
                bundle.putBoolean("key-video-contain-4k", videoContain4k)
                bundle.putBoolean("key-full-screen", isFullScreen)
                intent.putExtras(bundle)
                // The picker's result comes back to this activity's onActivityResult under
                // requestCode.
                activity.startActivityForResult(intent, requestCode)
            }
            return isPermitted
        }
    }
}
