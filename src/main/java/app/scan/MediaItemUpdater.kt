/*
 * Applies batch changes to media files and their records: removal through each item's own delete,
 * copying into the recycle bin folder, refreshing from MediaStore, and rotating an image in place.
 * Each batch method reports the list size through onProgress, each processed index through onError
 * and the end through onComplete. It returns only the items that succeeded. Alongside each image
 * or video, the methods also update the featured record matched by uid, and several set
 * MediaStoreObserver.enabled before changing files.
 */
package app.scan

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.MediaScannerConnection
import android.os.Build
import android.text.TextUtils
import app.media.data.MediaStoreObserver
import app.media.data.SyncCallback
import app.util.FileNameUtils
import app.util.FileUtils
import app.util3.StorageHelper
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import data.dao.MediaDao
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Files

/**
 * 媒体条目更新工具类。
 *
 * - [updateItems]：对条目调用 delete，成功后更新数据库记录。
 * - [copyItemFiles]：将文件复制到回收路径并更新数据库记录。
 * - [refreshItems]：刷新条目并同步对应的精选记录。
 * - [rotateImage]：用 Bitmap 旋转图片并重新扫描。
 */
class MediaItemUpdater(
    val mediaDao: MediaDao,
    val contentResolver: ContentResolver,
) {

    /**
     * 对每个条目调用 delete(contentResolver)，成功时更新数据库中的对应记录及其精选记录。
     *
     * @param items 待处理的媒体列表
     * @return 成功处理的条目列表
     */
    fun updateItems(
        items: List<MediaItem>,
        callback: SyncCallback?,
        contentResolver: ContentResolver
    ): MutableList<MediaItem> {
        // The contentResolver parameter, not the class property, is the one used for delete below.
        val result = ArrayList<MediaItem>()
        //回调总数
        callback?.onProgress(items.size)
        for ((i, item) in items.withIndex()) {
            // Looked up before delete, so the linked record is already in hand for the success
            // branch.
            val hiddenItem = when(item) {
                is ImageItem -> mediaDao.getFeaturedImage(item.uid)
                is VideoItem -> mediaDao.getFeaturedVideo(item.uid)
                else -> null
            }
            if (item.delete(contentResolver)) {
                when(item) {
                    is FeaturedImageItem -> mediaDao.hideImage(item)
                    is FeaturedVideoItem -> mediaDao.hideVideo(item)
                    is ImageItem ->  mediaDao.hideImage(item)
                    is VideoItem -> mediaDao.hideVideo(item)
                }
                // Only a featured record found above is written; when none exists, the item is
                // still added to result.
                when(hiddenItem) {
                    is FeaturedImageItem -> mediaDao.insertFeaturedImage(hiddenItem)
                    is FeaturedVideoItem -> mediaDao.insertFeaturedVideo(hiddenItem)
                }
                result.add(item)
            }
            //回调当前处理索引
            callback?.onError(i)
        }
        callback?.onComplete()
        return result
    }

    /**
     * Maps a MIME type to a Bitmap format; null or any other type, such as "image/gif", falls back
     * to JPEG.
     */
    fun compressFormatFor(compressFromat: String?): Bitmap.CompressFormat {
        var format = Bitmap.CompressFormat.JPEG
        if (compressFromat != null) {
            if (TextUtils.equals(compressFromat, "image/jpeg")) {
                format = Bitmap.CompressFormat.JPEG
            } else if (TextUtils.equals(compressFromat, "image/png")) {
                format = Bitmap.CompressFormat.PNG
            } else if (TextUtils.equals(compressFromat, "image/webp")) {
                format = Bitmap.CompressFormat.WEBP
            }
        }
        return format
    }

    /**
     * 将媒体文件复制到回收路径，并更新数据库记录。
     *
     * 根据存储方式分别处理：
     * - 分区存储或 Android R 及以上：使用 [Files.copy]
     * - 其他：使用 [FileUtils.copyFile] + [FileUtils.deleteFile]
     *
     * 文件名冲突时在文件名后追加 (N) 后缀。
     *
     * @param items    待复制的条目列表
     * @param callback 进度回调
     * @return 成功复制的条目列表
     */
    fun copyItemFiles(
        items: List<MediaItem>,
        callback: SyncCallback?
    ): MutableList<MediaItem> {

        val result = ArrayList<MediaItem>()
        //回调总数
        callback?.onProgress(items.size)
        for ((i, item) in items.withIndex()) {
            MediaStoreObserver.enabled = true
            var actualItem: MediaItem? = item
            // A featured input supplies hiddenItem and has its primary record fetched by uid; a
            // plain item is its own primary record, and its featured record is fetched instead.
            val hiddenItem = when (item) {
                is FeaturedImageItem -> item.also { actualItem = mediaDao.getImage(item.uid) }
                is FeaturedVideoItem -> item.also { actualItem = mediaDao.getVideo(item.uid) }
                is ImageItem -> mediaDao.getFeaturedImage(item.uid)
                is VideoItem -> mediaDao.getFeaturedVideo(item.uid)
                else -> null
            }
            actualItem?.let {
                // A relocated item is read from relocatedPath. A null path or a missing file skips
                // the item, but its index is still reported.
                val originPath = if (it.relocated) it.relocatedPath else it.path
                originPath?.let { path ->
                    val originFile = File(path)
                    if (originFile.exists()) {
                        var targetFile = File(StorageHelper.recycleBinPath + File.separatorChar + it.displayName)
                        // Name clashes in the recycle bin get a numbered suffix that is raised
                        // until a free name is found. If "a.jpg" and "a(1).jpg" exist, the loop
                        // tries "a(1).jpg" and then settles on "a(2).jpg".
                        if (targetFile.exists()) {
                            var incre = 1
                            do {
                                val newFileName = FileNameUtils.nameWithoutExtension(it.displayName) + "(" + incre + ")" + FileNameUtils.extensionWithDot(it.displayName)
                                targetFile =  File(StorageHelper.recycleBinPath + File.separatorChar + newFileName)
                                incre ++
                            } while (targetFile.exists())
                        }
                        var isSuccess = false
                        try {
                            // Scoped storage and API level R or newer only copy, leaving the
                            // source in place; older non-scoped devices copy and then delete the
                            // source. Files.copy without options does not overwrite, so the free
                            // name chosen above is required.
                            if (StorageHelper.isScopedStorage()) {
                                Files.copy(originFile.toPath(), targetFile.toPath())
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    Files.copy(originFile.toPath(), targetFile.toPath())
                                } else {
                                    FileUtils.copyFile(originFile, targetFile)
                                    FileUtils.deleteFile(originFile)
                                }
                            }
                            isSuccess = true
                        } catch (e:IOException) {

                        }

                        // An IOException leaves isSuccess false, so the item is skipped without
                        // being added to result.
                        if (isSuccess) {
                            it.recyclePath = targetFile.path
                            // On scoped storage only recyclePath is set. The recycled state, the
                            // DAO change and the MediaStore delete happen only on non-scoped
                            // storage.
                            if (!StorageHelper.isScopedStorage()) {
                                it.relocated = false
                                it.recycled = true
                                it.recycledTime = System.currentTimeMillis()
                                when (it) {
                                    is ImageItem -> mediaDao.deleteImage(it)
                                    is VideoItem -> mediaDao.deleteVideo(it)
                                }
                                it.delete(contentResolver)
                            }
                            result.add(it)
                            // The featured record copies the four state fields from the primary
                            // item before it is passed to the DAO.
                            hiddenItem?.apply {
                                relocated = it.relocated
                                recycled = it.recycled
                                recycledTime = it.recycledTime
                                recyclePath = it.recyclePath
                                when (this) {
                                    is FeaturedImageItem -> mediaDao.removeFeaturedImage(this)
                                    is FeaturedVideoItem -> mediaDao.deleteFeaturedVideo(this)
                                }
                            }
                        }
                    }
                }
            }
            //返回进度
            callback?.onError(i)
        }
        callback?.onComplete()
        return result
    }

    //逐项刷新条目，并同步对应的精选记录
    fun refreshItems(
        items: List<MediaItem>,
        callback: SyncCallback?
    ): MutableList<MediaItem> {
        val result = ArrayList<MediaItem>()
        callback?.onProgress(items.size)
        for ((i, item) in items.withIndex()) {
            // The observer is enabled only on non-scoped storage, and this is set again on each
            // iteration.
            MediaStoreObserver.enabled = !StorageHelper.isScopedStorage()
            val hiddenItem = when (item) {
                is ImageItem -> mediaDao.getFeaturedImage(item.uid)
                is VideoItem -> mediaDao.getFeaturedVideo(item.uid)
                else -> null
            }

            // refresh reports success as a boolean. On false, the item is left out of result and
            // its featured record is not touched.
            if (item.refresh(contentResolver, mediaDao)) {
                // 刷新成功
                result.add(item)
                hiddenItem?.apply {
                    // A uid that differs after refresh means the featured record still refers to
                    // the old row. The old record goes to the insert method, and a new featured
                    // record built from the refreshed item, carrying over the feature tag, is
                    // saved.
                    if (uid != item.uid) {
                        // uid 已改变，按新条目重建精选记录
                        if (this is FeaturedImageItem) {
                            val tag = imageFeatureTag
                            val newItem = FeaturedImageItem(item as ImageItem)
                            newItem.imageFeatureTag = tag
                            mediaDao.insertFeaturedImage(this)
                            mediaDao.saveFeaturedImage(newItem)
                        } else if (this is FeaturedVideoItem) {
                            val tag = videoFeatureTag
                            val newItem = FeaturedVideoItem(item as VideoItem)
                            newItem.videoFeatureTag = tag
                            mediaDao.insertFeaturedVideo(this)
                            mediaDao.updateFeaturedVideo(newItem)
                        }
                    } else {
                        // uid 相同，只同步状态字段
                        relocated = item.relocated
                        recycled = item.recycled
                        recycledTime = item.recycledTime
                        recyclePath = item.recyclePath
                        when (this) {
                            is FeaturedImageItem -> mediaDao.removeFeaturedImage(this)
                            is FeaturedVideoItem -> mediaDao.deleteFeaturedVideo(this)
                        }
                    }
                }
            }
            callback?.onError(i)
        }
        callback?.onComplete()
        return result
    }

    /**
     * Rotates the image file 90 degrees clockwise in place, on non-scoped storage only, then
     * updates the DAO and rescans the path with a MediaScanUpdater callback. Any exception ends
     * the method silently, leaving the file as it was at that point.
     */
    fun rotateImage(context: Context, imageItem: ImageItem) {
        var hiddenItem: FeaturedImageItem? = null
        var actualItem: ImageItem? = null
        // A featured input resolves its primary image by uid; a plain image resolves its featured
        // record, which may be null.
        if (imageItem is FeaturedImageItem) {
            actualItem = mediaDao.getImage(imageItem.uid)
            hiddenItem = imageItem
        } else {
            actualItem = imageItem
            hiddenItem = mediaDao.getFeaturedImage(imageItem.uid)
        }
        if (actualItem != null && !StorageHelper.isScopedStorage()) {
            val path = actualItem.path
            if (path != null) {
                val file = File(path)
                if (file.exists()) {
                    try {
                        val inputStream = FileInputStream(file)
                        // 1. 读入为Bitmap
                        val inputBitmap: Bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                        // With a 90 degree rotation, createBitmap swaps the dimensions, so a
                        // 4000x3000 image is written back as 3000x4000.
                        val matrix = Matrix()
                        // 2. 顺时针旋转90度(若需逆时针，设置为-90即可)
                        matrix.setRotate(90f)
                        // 3. 由之前的Bitmap生成一个旋转后的Bitmap
                        val outputBitmap = Bitmap.createBitmap(inputBitmap, 0, 0, inputBitmap.width, inputBitmap.height, matrix, true)
                        inputStream.close()
                        // 4. 将输出的Bitmap输出到原来的路径下
                        val outputStream = FileOutputStream(file)
                        // The format comes from the mimeType of the passed item, not the looked-up
                        // one. Quality 100 applies to JPEG and WEBP, while PNG output is lossless
                        // and ignores the quality value.
                        val compressFormat = compressFormatFor(imageItem.mimeType)
                        outputBitmap.compress(compressFormat, 100, outputStream)
                        outputStream.close()
                        mediaDao.deleteImage(actualItem)
                        hiddenItem?.let {
                            mediaDao.removeFeaturedImage(it)
                        }
                        MediaStoreObserver.enabled = true
                        //MediaScannerConnection api
                        MediaScannerConnection.scanFile(context, arrayOf(path), null, MediaScanUpdater(actualItem, this))
                    } catch (e: Exception) {

                    }
                }
            }
        }
    }
}
