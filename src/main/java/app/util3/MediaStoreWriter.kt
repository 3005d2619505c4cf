/*
 * Copies image and video files into the shared MediaStore and works out where in the public
 * folders a file belongs. The two insert methods add a row, stream the file into it with
 * copyStream, and delete the row again when copying fails. isInPublicDir and getRelativePath walk
 * up the parent chain comparing exact path strings against StorageHelper's fields, so
 * StorageHelper.initDirectories should have run first for the camera and screenshots paths to be
 * set.
 */
package app.util3

import android.annotation.TargetApi
import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream

object MediaStoreWriter {

    @TargetApi(Build.VERSION_CODES.R)
    fun insertImage(contentResolver: ContentResolver, srcPath: String?, relativePath:String?, contentValues: ContentValues):Uri? {
        // Any _ID and BUCKET_ID in contentValues are dropped so they are not passed to the new
        // row.
        contentValues.remove(MediaStore.MediaColumns._ID)
        contentValues.remove(MediaStore.MediaColumns.BUCKET_ID)
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath)

        val file = File(srcPath)
        if (!file.exists()){
            return null
        }

        var uri: Uri? = null

        uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

        try {
            val fis = FileInputStream(file)
            if (copyStream(contentResolver, uri, fis)){
                return uri
            }
        }catch (e: FileNotFoundException){
            Log.e("insertImage2MediaStore","FileNotFoundException  ${e.message}")
        }
        // Reached when copying failed or the file could not be opened; the row inserted above is
        // removed so no empty entry stays behind.
        if (uri != null) {
            contentResolver.delete(uri, null, null)
        }
        return null
    }

    @TargetApi(Build.VERSION_CODES.R)
    fun insertVideo(contentResolver: ContentResolver, srcPath: String?, relativePath: String?, contentValues: ContentValues):Uri? {
        contentValues.remove(MediaStore.MediaColumns._ID)
        contentValues.remove(MediaStore.MediaColumns.BUCKET_ID)
        contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath)

        val file = File(srcPath)
        if (!file.exists()){
            return null
        }
        val uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
        try {
            val fis = FileInputStream(file)
            if (copyStream(contentResolver, uri, fis)){
                return uri
            }
        }catch (e: FileNotFoundException){
            Log.e("insertVideo2MediaStore","FileNotFoundException  ${e.message}")
        }
        if (uri != null) {
            contentResolver.delete(uri, null, null)
        }
        return null
    }

    /**
     * Walks up toward the root: a match on DCIM, camera, screenshots or Pictures gives true, a
     * match on Movies gives isVideo without climbing further, and a null parent gives false.
     * Example: a file under Movies/a with isVideo false returns false at Movies.
     */
    fun isInPublicDir(file: File, isVideo: Boolean, subDir: String): Boolean {
        return if (file.path == StorageHelper.dcimDir ||
            file.path == StorageHelper.cameraPath   ||
            file.path == StorageHelper.screenshotsPath  ||
            file.path == StorageHelper.picturesDir){
            true
        } else if (file.path == StorageHelper.moviesDir){
            isVideo
        } else if (file.parent != null){
            isInPublicDir(File(file.parent!!), isVideo, subDir)
        } else false
    }

    /**
     * 根据文件路径获取staging相对路径
     */
    fun getRelativePath(file: File, subDir: String): String? {
        // When the parent is not a known folder, its last name segment with its leading separator
        // is prepended to subDir and the search moves up one level. Example: for
        // dcimDir/Trips/x.jpg with subDir "", it recurses on dcimDir/Trips with "/Trips", whose
        // parent matches dcimDir, giving "DCIM/Trips".
        return if (file.parent == StorageHelper.dcimDir){
            Environment.DIRECTORY_DCIM + subDir
        } else if (file.parent == StorageHelper.cameraPath){
            Environment.DIRECTORY_DCIM + "/Camera" + subDir
        }else if (file.parent == StorageHelper.screenshotsPath){
            Environment.DIRECTORY_DCIM + "/Screenshots" + subDir
        } else if (file.parent == StorageHelper.picturesDir){
            Environment.DIRECTORY_PICTURES + subDir
        } else if (file.parent == StorageHelper.moviesDir){
            Environment.DIRECTORY_MOVIES + subDir
        }else if (file.parent == null){
            null
        } else {
            val separator = File.separator
            val substring = file.parent!!.substring(file.parent!!.lastIndexOf(separator))
            getRelativePath(File(file.parent!!), substring + subDir)
        }
    }

    /**
     * True only when the whole input reached the uri's output stream; a null uri, input or output
     * stream, or any exception, gives false, and the input is closed in every case.
     */
    fun copyStream(
        contentResolver: ContentResolver,
        uri: Uri?,
        inputStream: InputStream?
    ): Boolean {
        if (uri == null || inputStream == null) {
            closeQuietly(inputStream)
            return false
        }
        var outputStream: OutputStream? = null
        try {
            outputStream = contentResolver.openOutputStream(uri)
            if (outputStream == null) {
                return false
            }
            val buffer = ByteArray(1024)
            var count: Int
            while (inputStream.read(buffer).also { count = it } != -1) {
                outputStream.write(buffer, 0, count)
            }
            return  true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            closeQuietly(inputStream)
            closeQuietly(outputStream)
        }
    }


    /**
     * Swallows any exception from close, so cleanup in a finally block cannot override the copy's
     * result.
     */
    fun closeQuietly(closeable: Closeable?) {
        try {
            if (closeable != null) {
                closeable.close()
            }
        } catch (ioe: Exception) {
        }
    }

}
