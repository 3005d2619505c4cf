package app.scan

import android.content.ContentResolver
import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import app.media.data.SyncCallback
import app.util3.MediaStoreWriter
import app.util3.StorageHelper
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import data.dao.MediaDao
import java.io.File
import java.io.IOException

/**
 * The private album's file work. Items move into the app's private folder and back; the files are
 * moved as they are, and the cached row keeps the private flag and the private path. Progress goes
 * to the callback as in the other batch tasks: the total, each index, then completion.
 */
class PrivateAlbumMover(
    val mediaDao: MediaDao,
    val contentResolver: ContentResolver,
) {

    /**
     * Copies each item's file into the private folder and marks the item private. The originals
     * stay until the user confirms their deletion. Returns the items copied.
     */
    fun moveToPrivate(items: List<MediaItem>, callback: SyncCallback?): List<MediaItem> {
        val result = ArrayList<MediaItem>()
        callback?.onProgress(items.size)
        val privateDir = StorageHelper.privateDirPath
        for ((i, item) in items.withIndex()) {
            val source = item.path?.let { File(it) }
            if (privateDir != null && source != null && source.exists()) {
                val target = freeFile(privateDir, item.displayName ?: source.name)
                try {
                    source.copyTo(target)
                    item.privatePath = target.path
                    item.isPrivate = true
                    save(item)
                    result.add(item)
                } catch (e: IOException) {
                    Log.e("PrivateAlbumMover", "copy to private failed: ${e.message}")
                }
            }
            callback?.onError(i)
        }
        callback?.onComplete()
        return result
    }

    /**
     * Moves each private item's file back to its old path and adds it to MediaStore again, which
     * gives it a new id, then clears the private flag. Returns the items brought back.
     */
    fun restoreFromPrivate(items: List<MediaItem>, callback: SyncCallback?): List<MediaItem> {
        val result = ArrayList<MediaItem>()
        callback?.onProgress(items.size)
        for ((i, item) in items.withIndex()) {
            val privateFile = item.privatePath?.let { File(it) }
            val targetPath = item.path
            if (privateFile != null && privateFile.exists() && targetPath != null) {
                val uri = try {
                    addToMediaStore(item, privateFile, File(targetPath))
                } catch (e: IOException) {
                    Log.e("PrivateAlbumMover", "restore failed: ${e.message}")
                    null
                }
                if (uri != null) {
                    privateFile.delete()
                    val oldId = item.id
                    item.id = ContentUris.parseId(uri).toInt()
                    item.mediaId = item.id
                    item.isPrivate = false
                    item.privatePath = null
                    if (oldId != item.id) {
                        when (item) {
                            is ImageItem -> mediaDao.getImage(oldId)?.let { mediaDao.hideImage(it) }
                            is VideoItem -> mediaDao.getVideo(oldId)?.let { mediaDao.hideVideo(it) }
                        }
                    }
                    save(item)
                    result.add(item)
                }
            }
            callback?.onError(i)
        }
        callback?.onComplete()
        return result
    }

    /**
     * Under scoped storage MediaStore writes the file into the public folder of the old path;
     * otherwise the file is copied there and its row inserted.
     */
    private fun addToMediaStore(item: MediaItem, privateFile: File, target: File): Uri? {
        val values = item.toContentValues()
        if (StorageHelper.isScopedStorage()) {
            val relativePath = MediaStoreWriter.getRelativePath(target, "")
            return if (item is VideoItem) {
                MediaStoreWriter.insertVideo(contentResolver, privateFile.path, relativePath, values)
            } else {
                MediaStoreWriter.insertImage(contentResolver, privateFile.path, relativePath, values)
            }
        }
        target.parentFile?.mkdirs()
        privateFile.copyTo(target, true)
        values.remove(MediaStore.MediaColumns._ID)
        return contentResolver.insert(item.getBaseUri(), values)
    }

    private fun save(item: MediaItem) {
        when (item) {
            is ImageItem -> mediaDao.updateImage(item)
            is VideoItem -> mediaDao.updateVideo(item)
        }
    }

    /** A file of the given name in the folder, with "(1)", "(2)"... added while the name is taken. */
    private fun freeFile(folder: String, name: String): File {
        var file = File(folder, name)
        val dot = name.lastIndexOf('.')
        val base = if (dot > 0) name.substring(0, dot) else name
        val extension = if (dot > 0) name.substring(dot) else ""
        var count = 1
        while (file.exists()) {
            file = File(folder, "$base($count)$extension")
            count++
        }
        return file
    }
}
