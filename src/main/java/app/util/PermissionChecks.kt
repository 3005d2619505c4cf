package app.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.display.DefaultItemSource
import app.display.ItemSource

/** Checks of the storage permissions that the media tools ask for. */
object PermissionChecks {
    private val STORAGE = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    @JvmStatic
    fun hasStoragePermissions(activity: Activity): Boolean = STORAGE.all {
        ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
    }

    /** False once the user denied with "don't ask again": only the settings screen can grant then. */
    @JvmStatic
    fun shouldShowStorageRationale(activity: Activity): Boolean = STORAGE.any {
        ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
    }

    /** The app's gallery callback source: picks from the gallery go to the photo editor or the video tools. */
    @JvmStatic
    var callbackProxy: ItemSource? = DefaultItemSource()

    @JvmStatic
    fun getCGalleryCallbackProxy(): ItemSource? = callbackProxy
}
