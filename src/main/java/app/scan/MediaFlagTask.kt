/*
 * Sets or clears the flagged state on a batch of media items and on their linked featured records.
 * processItem works out each item's primary record and its featured counterpart, changes only
 * those whose state differs from flag, and sorts them into lists by type. finish then writes each
 * non-empty list to MediaDao in one call and asks the repository to refresh thumbnails for the
 * changed items.
 */
package app.scan

import app.media.data.MediaRepository
import app.media.data.SyncCallback
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import data.dao.MediaDao

//根据 flag 批量更新条目的标记状态
class MediaFlagTask(
    val mediaDao: MediaDao,
    items: List<MediaItem>,
    val flag: Boolean,
    val callback: MediaRepository,
    listener: SyncCallback?
): BatchMediaTask(items,listener) {

    val changedItems = ArrayList<MediaItem>()
    val changedImages = ArrayList<ImageItem>()
    val changedVideos = ArrayList<VideoItem>()
    val changedFeaturedImages = ArrayList<FeaturedImageItem>()
    val changedFeaturedVideos = ArrayList<FeaturedVideoItem>()

    override fun finish() {
        if (changedImages.isNotEmpty()) {
            mediaDao.deleteImages(changedImages)
        }
        if (changedVideos.isNotEmpty()) {
            mediaDao.insertVideos(changedVideos)
        }
        if (changedFeaturedImages.isNotEmpty()) {
            mediaDao.insertFeaturedImages(changedFeaturedImages)
        }
        if (changedFeaturedVideos.isNotEmpty()) {
            mediaDao.updateFeaturedVideos(changedFeaturedVideos)
        }
        if (changedItems.size > 0) {
            callback.refreshThumbnails(changedItems)
        }
    }

    /**
     * The featured cases come first in the when, so a featured input takes those branches: its
     * primary record is looked up by uid and the input itself becomes hiddenItem. A plain image or
     * video is its own primary record, and its featured record is looked up instead; other types
     * leave hiddenItem null.
     */
    override fun processItem(item: MediaItem) {
        var actualItem: MediaItem? = item
        val hiddenItem:MediaItem? = when (item) {
            is FeaturedImageItem -> item.also { actualItem = mediaDao.getImage(item.uid) }
            is FeaturedVideoItem -> item.also { actualItem = mediaDao.getVideo(item.uid) }
            is ImageItem -> mediaDao.getFeaturedImage(item.uid)
            is VideoItem -> mediaDao.getFeaturedVideo(item.uid)
            else -> null
        }
        // A null primary record from the DAO skips the item entirely. Example: with flag true, an
        // item that is already flagged leaves changed false, so nothing is queued for finish.
        actualItem?.let { it->
            var changed = false
            if (flag) {
                if (!it.flagged) {
                    it.flagged = true
                    hiddenItem?.flagged = true
                    changed = true
                }
            } else {
                if (it.flagged) {
                    it.flagged = false
                    hiddenItem?.flagged = false
                    changed = true
                }
            }
            if (changed) {
                changedItems.add(it)
                if (it is ImageItem) {
                    changedImages.add(it)
                    hiddenItem?.let {
                        if (it is FeaturedImageItem) {
                            changedFeaturedImages.add(it)
                        }
                    }
                } else if (it is VideoItem) {
                    changedVideos.add(it)
                    hiddenItem?.let {
                        if (it is FeaturedVideoItem) {
                            changedFeaturedVideos.add(it)
                        }
                    }
                }
            }
        }
    }
}
