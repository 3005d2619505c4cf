/*
 * Reconciles incoming media store images with the stored images. When nothing is stored, the
 * incoming list goes to the DAO and the method returns at once. Otherwise, each incoming item is
 * matched to a stored one by binary search, takes over the stored user and location fields, and is
 * collected if it still differs. For each differing item, its featured record is queued for
 * deletion and, when needed, a fresh featured record is queued for insertion. process is
 * synchronized, so concurrent calls on one instance run one after another.
 */
package gallery.process

import com.fenvaro.photos.gallery.data.bean.MediaItem
import android.content.Context
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import app.media.data.MediaRepository
import app.media.data.SortableValue
import app.prefs.PrefsManager
import data.dao.MediaDao
import java.util.Collections

class MediaStoreProcessor(
    private val context: Context,
    private val dao: MediaDao,
    private val listener: MediaRepository
) : SortableValue<ImageItem>() {

    @Synchronized
    override fun process(data: List<ImageItem>): List<ImageItem> {
        val startTime = System.currentTimeMillis()
        val dbImages = dao.allImages
        "ImageMediaStoreProcess.QueryTime ---> ${System.currentTimeMillis() - startTime}"
        // An empty store leaves nothing to compare, so the method returns early after
        // decodeAddress.
        if (dbImages.isEmpty()) {
            dao.hideImages(data)
            "ImageMediaStoreProcess.insertAll ---> ${System.currentTimeMillis() - startTime}"
            listener.decodeAddress()
            return data
        }
        // The flag defaults to false when absent, so decodeAddress runs here until it is stored as
        // true.
        PrefsManager.getInstance(context).run {
            if (!defaultPrefs.getBoolean("key_geo_process_success", false)) {
                listener.decodeAddress()
            }
        }
        val updateImages = mutableListOf<ImageItem>()
        val updateFeatureImages = mutableListOf<FeaturedImageItem>()
        val deleteFeatureImages = mutableListOf<FeaturedImageItem>()

        // binarySearch only gives a defined index when dbImages is ordered by
        // MediaItem.COMPARATOR; a negative result means no stored match.
        data.listIterator().forEach { iter ->
            val image = Collections.binarySearch(dbImages, iter, MediaItem.COMPARATOR)
                .takeIf { it >= 0 }?.let { dbImages[it] }

            // Items with no stored match are left as they are and are not collected.
            if (image != null) {
                // 同步数据库对比处理
                iter.apply {
                    // Stored date, label, favourite and location fields overwrite the incoming ones, so the
                    // inequality check below reacts only to the other fields.
                    dateTaken = image.dateTaken
                    label = image.label
                    favorite = image.favorite
                    addressLine = image.addressLine
                    latitude = image.latitude
                    longitude = image.longitude
                    countryName = image.countryName
                    adminArea = image.adminArea
                    locality = image.locality
                    thoroughfare = image.thoroughfare
                }

                // Equality uses the item type's equals, so items that are equal after the copy
                // above are skipped.
                if (image != iter) {
                    updateImages += iter
                    dao.getFeaturedImage(iter.id)?.let { featured ->
                        deleteFeatureImages.add(featured)
                        // The old featured record is always queued for deletion. A replacement
                        // built from the item, keeping the old tag, is queued only when that tag
                        // equals the item's year label, so a record whose tag no longer matches is
                        // dropped.
                        if (featured.imageFeatureTag == iter.yearLabel()) {
                            updateFeatureImages += FeaturedImageItem(iter).apply {
                                imageFeatureTag = featured.imageFeatureTag
                            }
                        }
                    }
                }
            }
        }

        if (updateImages.isNotEmpty()) {
            dao.deleteImages(updateImages)
        }
        // Old featured records are deleted before the replacements are inserted.
        if (deleteFeatureImages.isNotEmpty()) {
            dao.deleteFeatureImages(deleteFeatureImages)
        }
        if (updateFeatureImages.isNotEmpty()) {
            dao.insertFeaturedImages(updateFeatureImages)
        }
        "ImageMediaStoreProcess ---> ${System.currentTimeMillis() - startTime}"
        // 同步媒体库对比排序
        Collections.sort(dbImages, MediaItem.COMPARATOR)
        
        return data
    }
}
