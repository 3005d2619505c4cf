/*
 * Renames a single media file and updates MediaStore, the file system and MediaDao, in that order.
 * renameItem resolves the primary record and its featured counterpart for both featured and plain
 * inputs. It writes the new name to MediaStore first, and renames the file and changes the DAO
 * only when that update changed at least one row.
 */
package app.scan

import android.content.ContentResolver
import android.content.ContentValues
import android.util.Log
import app.media.data.MediaStoreObserver
import app.util3.StorageHelper
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import data.dao.MediaDao
import java.io.File

class MediaRenamer(
    val mediaDao: MediaDao,
    val contentResolver: ContentResolver
) {
    /**
     * 重命名单个媒体条目
     *
     * 处理重命名流程，包括更新文件系统、MediaStore 和数据库。
     *
     * @param item 待重命名的媒体条目
     * @param name 新名称
     * @param path 新文件路径
     * @return 重命名后的媒体条目，失败返回 null
     */
    fun renameItem(item: MediaItem, name: String, path: String): MediaItem? {
        var resultItem: MediaItem? = null
        var actualItem: MediaItem? = item
        // A featured input supplies the featured record and has its primary record fetched by uid.
        // A null primary record or a null path returns null.
        val hiddenItem = when (item) {
            is FeaturedImageItem -> item.also { actualItem = mediaDao.getImage(item.uid) }
            is FeaturedVideoItem -> item.also { actualItem = mediaDao.getVideo(item.uid) }
            is ImageItem -> mediaDao.getFeaturedImage(item.uid)
            is VideoItem -> mediaDao.getFeaturedVideo(item.uid)
            else -> null
        }
        actualItem?.let {
            val file = File(it.path ?: return null)
            val other = File(path)
            val newItem = it.copy().also { i->
                i.path = path
                i.displayName = name
            }
            val values = ContentValues()
            if (newItem is ImageItem) {
                values.put("_display_name", name)
            } else {
                values.put("_display_name", name)
            }
            // _data, the file path column, is written only on non-scoped storage; on scoped
            // storage only _display_name is sent.
            if (!StorageHelper.isScopedStorage()) {
                if (newItem is ImageItem) {
                    values.put("_data", path)
                } else {
                    values.put("_data", path)
                }
            }
            MediaStoreObserver.enabled = true
            try {
                val result = contentResolver.update(
                    newItem.getItemUri(),
                    values,
                    null,
                    null
                )
                // Zero updated rows returns null, with the file and the DAO unchanged. Any
                // exception during the update or the steps after it is logged, and the method also
                // returns null.
                if (result > 0) {
                    file.renameTo(other)
                    when (item) {
                        is ImageItem -> mediaDao.deleteImage(newItem as ImageItem)
                        is VideoItem -> mediaDao.deleteVideo(newItem as VideoItem)
                    }
                    // The featured record takes the new path and name before it is passed to the
                    // DAO.
                    hiddenItem?.let {
                        it.path = newItem.path
                        it.displayName = newItem.displayName
                        when (it) {
                            is FeaturedImageItem -> mediaDao.removeFeaturedImage(it)
                            is FeaturedVideoItem -> mediaDao.deleteFeaturedVideo(it)
                        }
                    }
                    resultItem = newItem
                }
            } catch (e: Exception) {
                Log.i(TAG, "renameItem ${e.message}")
            }
        }
        return resultItem
    }

    companion object {
        private val TAG = "RenameItemProcessor"
    }
}
