/*
 * Compares the DAO's stored media store images with an incoming list using an edit-script diff and
 * passes the results to DAO calls. The stored list is sorted, SequencesComparator builds keep,
 * insert and delete commands using ItemEquality, and ResultCollector files each item into a list.
 * Deleted items also gather their featured records, which are deleted afterwards. The listener's
 * decodeAddress runs when any items were inserted, and the incoming list is returned.
 */
package gallery.process

import android.util.Log
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import app.media.data.MediaRepository
import app.media.data.SortableValue
import data.dao.MediaDao
import org.apache.commons.collections4.Equator
import org.apache.commons.collections4.sequence.CommandVisitor
import org.apache.commons.collections4.sequence.SequencesComparator
import java.util.Collections

class ImageCompareProcessor(
    private val dao: MediaDao,
    private val listener: MediaRepository
) : SortableValue<ImageItem>() {

    override fun process(data: List<ImageItem>): List<ImageItem> {
        val startTime = System.currentTimeMillis()
        val dbImages = dao.mediaStoreImages
        // The diff matches items in sequence order, so the stored list is sorted first; the
        // incoming list is taken in the order given.
        Collections.sort(dbImages, MediaItem.COMPARATOR)
        val insertImages = mutableListOf<ImageItem>()
        val modifyImages = mutableListOf<ImageItem>()
        val deleteImages = mutableListOf<ImageItem>()
        val deleteFeatureImages = mutableListOf<FeaturedImageItem>()
        val oldItems = dbImages
        val newItems = data
        // The stored list is the old sequence and the incoming list the new one. Example: stored
        // [A,B,C] and incoming [A,C,D] give keep A, delete B, keep C, insert D.
        val calculator = SequencesComparator(oldItems, newItems, ItemEquality())
        try {
            calculator.script.visit(
                ResultCollector(
                    insertImages,
                    modifyImages,
                    deleteImages,
                    this,
                    deleteFeatureImages
                )
            )
        } catch (e: Exception) {
        }
        if (deleteImages.size > 0) {
            Log.i("ProcessTimer", "ImageCompareProcessor ---> deleteImages ${deleteImages.size}")
            dao.insertImages(deleteImages)
        }
        if (deleteFeatureImages.isNotEmpty()) {
            dao.deleteFeatureImages(deleteFeatureImages)
        }
        // decodeAddress runs only when the diff produced at least one insert command.
        if (insertImages.size > 0) {
            Log.i("ProcessTimer", "ImageCompareProcessor ---> insertAllImages ${insertImages.size}")
            dao.hideImages(insertImages)
            listener.decodeAddress()
        }
        "ImageCompareProcessor ---> ${System.currentTimeMillis() - startTime}"
        return data
    }

    /**
     * Two items are equal when both are null or when equals on the item says so. The hash is 0 for
     * null, so equal items hash alike.
     */
    private class ItemEquality : Equator<ImageItem> {
        override fun equate(oldItem: ImageItem?, newItem: ImageItem?): Boolean {
            if (oldItem != null && newItem != null) {
                return oldItem == newItem
            }
            return oldItem == null && newItem == null
        }

        override fun hash(item: ImageItem?): Int = item?.hashCode() ?: 0
    }

    private class ResultCollector(
        private val insertItems: MutableList<ImageItem>,
        private val modifyItems: MutableList<ImageItem>,
        private val deleteItems: MutableList<ImageItem>,
        private val processor: ImageCompareProcessor,
        private val deleteFeatureItems: MutableList<FeaturedImageItem>
    ) : CommandVisitor<ImageItem> {

        /**
         * Items found in both sequences are collected in the modify list.
         */
        override fun visitKeepCommand(item: ImageItem?) {
            item?.let { modifyItems.add(it) }
        }

        /**
         * Inserted items go into both the insert list and the modify list.
         */
        override fun visitInsertCommand(item: ImageItem?) {
            item?.let {
                insertItems.add(it)
                modifyItems.add(it)
            }
        }

        /**
         * Each deleted item triggers one featured-image lookup by id; items without a featured
         * record add nothing to that list.
         */
        override fun visitDeleteCommand(item: ImageItem?) {
            item?.let {
                deleteItems.add(it)
                processor.dao.getFeaturedImage(it.id)?.let { featured ->
                    deleteFeatureItems.add(featured)
                }
            }
        }
    }
}
