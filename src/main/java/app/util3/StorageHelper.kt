/*
 * Holds the public media folder paths and the app's private and recycle-bin folder paths. The
 * Pictures, DCIM, Movies and Downloads paths are fixed when the object is first used;
 * privateDirPath, recycleBinPath, cameraPath and screenshotsPath stay null until initDirectories
 * runs, and it only sets them to folders that exist.
 */
package app.util3

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Environment
import android.util.Log
import app.storage.DirectoryProvider
import java.io.File

object StorageHelper {

    val picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()

    val dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()

    val moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString()

    val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()



    /**
     * app专用文件存储路径
     */
    var privateDirPath: String? = null

    var recycleBinPath: String? = null

    // The directory where the photo is stored
    var cameraPath: String? = null

    var screenshotsPath: String? = null

    /** The folder whose items are not counted as viewed: the private album's. */
    val excludedPath: String?
        get() = privateDirPath

    /**
     * Android 11 (API 30) and newer count as scoped storage, which decides where initDirectories
     * places the private folders.
     */
    fun isScopedStorage(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }


    @SuppressLint("SdCardPath")
    fun initDirectories(context: Context, directoryProvider: DirectoryProvider?) {
        val sdcardPath = Environment.getExternalStorageDirectory()
        // The provider's non-empty path names the folder, else the package name; a name without a
        // dot gets one prefixed, so "album" becomes ".album" while "com.x.app" stays as is.
        var hiddenFilePath = directoryProvider?.path()?.takeIf { it.isNotEmpty() }
            ?: context.packageName
        if (!hiddenFilePath.contains(".")) {
            hiddenFilePath = ".$hiddenFilePath"
        }
        // From R on, both folders sit in the app's own external files folder; before R they sit under a .nomedia
        // folder on external storage.
        val privateDirPath = if (isScopedStorage()) {
            "${context.getExternalFilesDir(null)}/$hiddenFilePath/private"
        } else {
            "$sdcardPath/$hiddenFilePath/.nomedia/private"
        }
        val recycleBinPath = if (isScopedStorage()){
            "${context.getExternalFilesDir(null)}/$hiddenFilePath/recycleBin"
        } else {
            "$sdcardPath/$hiddenFilePath/.nomedia/recycleBin"
        }

        val privateDir = File(privateDirPath)
        val recycleBinDir = File(recycleBinPath)
        if (!privateDir.exists()) {
            if (!privateDir.mkdirs()) {
                Log.e("CommonUtils", "mkdirs failed")
            }
        }

        if (!recycleBinDir.exists()){
            if (!recycleBinDir.mkdirs()){
                Log.e("CommonUtils","mkdirs failed")
            }
        }

        // The fields are set only when the folder exists, so a failed mkdirs leaves the earlier
        // value, null on the first run.
        if (privateDir.exists()) {
            this.privateDirPath = privateDir.absolutePath
        }

        if (recycleBinDir.exists()){
            this.recycleBinPath = recycleBinDir.absolutePath
        }

        // Screenshots and Camera are looked for only inside DCIM on external storage and set only
        // when present; otherwise the earlier value stays.
        val path = File(sdcardPath, "/DCIM/Screenshots")
        if (path.exists()) {
            this.screenshotsPath = path.absolutePath
        }
        val path2 = File(sdcardPath, "/DCIM/Camera")
        if (path2.exists()) {
            this.cameraPath = path2.absolutePath
        }
    }
}
