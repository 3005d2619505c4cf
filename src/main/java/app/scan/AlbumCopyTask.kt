/*
 * Moves each media item of a batch into a sibling album folder named albumName, then registers the
 * moved file with MediaStore and MediaDao. BatchMediaTask.run calls processItem once per item.
 * Each success adds the new item to insertedItems and the original to sourceItems, and finish
 * hands both lists to the MediaRepository callback. The file is copied and the source deleted
 * before any MediaStore call is made.
 */
package app.scan

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri
import android.util.Log
import app.media.data.MediaRepository
import app.media.data.SyncCallback
import app.util.FileUtils
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import data.dao.MediaDao
import java.io.File
import java.io.IOException

//将条目移动到以 albumName 命名的相册路径下
class AlbumCopyTask(
    val album: AlbumItem,
    val albumName: String,
    val contentResolver: ContentResolver,
    val callback: MediaRepository,
    items: List<MediaItem>,
    val mediaDao: MediaDao,
    listener: SyncCallback?
): BatchMediaTask(items, listener) {

    /**
     * Filled only by successful processItem calls, together with sourceItems, so the same index in
     * both lists holds a new item and the item it replaced.
     */
    val insertedItems = ArrayList<MediaItem>()
    val sourceItems = ArrayList<MediaItem>()

    override fun finish() {
        if (sourceItems.size > 0) {
            callback.removeMediaList(sourceItems)
        }
        if (insertedItems.size > 0) {
            callback.refreshMediaList(insertedItems)
        }
    }

    /**
     * Builds the target folder by replacing the last N characters of album.path with albumName,
     * where N is the length of album.displayName or, if that is null, of item.bucketName. Example:
     * path "/sdcard/DCIM/Old" (16 chars) with displayName "Old" gives replace(13, 16, "New"),
     * which yields "/sdcard/DCIM/New". A null album.path, null names or a null item.path returns
     * before anything is touched.
     */
    override fun processItem(item: MediaItem) {
        val originPath =
            StringBuilder(album.path ?: return).replace(
                (album.path ?: return).length - (album.displayName ?: (item.bucketName ?: return)).length,
                (album.path ?: return).length,
                albumName
            ).toString()
        val originFile = File(item.path ?: return)
        val targetPath = "$originPath${File.separator}${item.displayName}"
        val targetFile = File(targetPath)
        try {
            FileUtils.copyFile(originFile, targetFile)
            FileUtils.deleteFile(originFile)
            val featuredItem = item.copy()

            featuredItem.bucketName = albumName
            featuredItem.path = targetPath
            // _id and bucket_id are removed so that the provider assigns them for the new path;
            // both are read back after the insert.
            val contentValues: ContentValues = featuredItem.toContentValues()
            contentValues.remove("_id")
            contentValues.remove("bucket_id")

            val uri: Uri? = contentResolver.insert(featuredItem.getBaseUri(), contentValues)
            if (uri != null) {
                featuredItem.uid = ContentUris.parseId(uri).toInt()
                val id = featuredItem.uid
                val cursor = contentResolver.query(uri, arrayOf("bucket_id"), null, null, null);
                cursor?.use {
                    if (it.moveToFirst()) {
                        val bucketId = it.getInt(it.getColumnIndex("bucket_id"))
                        featuredItem.bucketId = bucketId
                    }
                }

                // The DAO step depends on whether MediaStore gave a new id. A different id hides
                // the old record and stores the copy under the new one; an equal id passes the
                // copy to deleteImage or deleteVideo.
                if (id != item.uid) {
                    when (item) {
                        is ImageItem -> {
                            mediaDao.hideImage(item)
                            mediaDao.updateImage(featuredItem as ImageItem)
                        }
                        is VideoItem -> {
                            mediaDao.hideVideo(item)
                            mediaDao.updateVideo(featuredItem as VideoItem)
                        }
                    }
                } else {
                    when (item) {
                        is ImageItem -> mediaDao.deleteImage(featuredItem as ImageItem)
                        is VideoItem -> mediaDao.deleteVideo(featuredItem as VideoItem)
                    }
                }
                item.delete(contentResolver)
            } else {
                contentResolver.update(featuredItem.getItemUri(), contentValues, null, null)

                val cursor = contentResolver.query(featuredItem.getItemUri(), arrayOf("bucket_id"), null, null, null)
                cursor?.use {
                    if (it.moveToFirst()) {
                        val bucketId = it.getInt(it.getColumnIndex("bucket_id"))
                        featuredItem.bucketId = bucketId
                    }
                }

                when (item) {
                    is ImageItem -> mediaDao.deleteImage(featuredItem as ImageItem)
                    is VideoItem -> mediaDao.deleteVideo(featuredItem as VideoItem)
                }
            }
            insertedItems.add(featuredItem)
            sourceItems.add(item)
        } catch (e: IOException) {
            // Only an IOException is handled here, and it removes any target file already written.
            // Other exceptions reach BatchMediaTask.run and stop the batch.
            Log.e(TAG, "IOException : ${e.message}")
            if (targetFile.exists()) {
                // 清理已复制到新位置的文件
                FileUtils.deleteFile(targetFile)
            }
        }
    }

    companion object{
        private const val TAG = "IOException"
    }
}
