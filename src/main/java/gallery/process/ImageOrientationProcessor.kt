/*
 * Fills in missing sizes for images whose width or height is zero. The size is read from EXIF tags
 * or, if those are missing or zero, from the decoded file bounds. The EXIF orientation together
 * with the item's own rotation decides whether width and height are swapped. Each handled item and
 * its featured record, which receives the same size, are collected and handed to the DAO after the
 * loop. The first exception stops the loop, but items collected before it are still written.
 */
package gallery.process

import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.util.Log
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import app.media.data.SortableValue
import data.dao.MediaDao

class ImageOrientationProcessor(
    private val dao: MediaDao
) : SortableValue<ImageItem>() {

    override fun process(data: List<ImageItem>): List<ImageItem> {
        val updateImages = mutableListOf<ImageItem>()
        val updateFeatureImages = mutableListOf<FeaturedImageItem>()
        val iterator = data.listIterator()
        while (iterator.hasNext()) {
            try {
                val iter = iterator.next()
                // Only items missing a dimension are handled, and items without a path are
                // skipped.
                if (iter.width == 0 || iter.height == 0) {
                    iter.path?.let { path ->
                        val exif = ExifInterface(path)
                        // toInt throws on a non-numeric tag value, which ends the whole loop
                        // through the catch below.
                        val exifWidth = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)?.toInt()
                        val exifHeight = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)?.toInt()
                        val orientation =
                            when (exif.getAttribute(ExifInterface.TAG_ORIENTATION)?.toInt()) {
                                ExifInterface.ORIENTATION_ROTATE_90,
                                ExifInterface.ORIENTATION_TRANSPOSE -> 90
                                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                                ExifInterface.ORIENTATION_ROTATE_270,
                                ExifInterface.ORIENTATION_TRANSVERSE -> 270
                                else -> 0
                            }
                        var width = exifWidth
                        var height = exifHeight
                        // Bounds are decoded when either value is zero or its tag is missing.
                        if (width == null || height == null || width == 0 || height == 0) {
                            val options = BitmapFactory.Options().apply {
                                inJustDecodeBounds = true
                            }
                            // Only the bounds are decoded, so the size is read from the options
                            BitmapFactory.decodeFile(path, options)
                            // Bounds replace the EXIF values only when both are positive;
                            // otherwise the EXIF values are kept, even if null or zero.
                            if (options.outWidth > 0 && options.outHeight > 0) {
                                width = options.outWidth
                                height = options.outHeight
                            }
                        }
                        width?.let {
                            // Values are swapped only when both the item's rotation and the EXIF
                            // orientation are odd quarter turns. Example: rotation 90 with
                            // orientation 270 gives 1 and 3, both odd, so width goes to height;
                            // rotation 90 with orientation 0 keeps the order.
                            if (iter.rotation / 90 % 2 == 0 || orientation / 90 % 2 == 0) {
                                iter.width = it
                            } else {
                                iter.height = it
                            }
                        }
                        height?.let {
                            if (iter.rotation / 90 % 2 == 0 || orientation / 90 % 2 == 0) {
                                iter.height = it
                            } else {
                                iter.width = it
                            }
                        }
                        // The item is collected even when no size was found, so it may still hold
                        // zeros.
                        updateImages.add(iter)
                        // The featured record takes the item's final width and height, after any
                        // swap.
                        dao.getFeaturedImage(iter.id)?.let { featured ->
                            featured.width = iter.width
                            featured.height = iter.height
                            updateFeatureImages += featured
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("ImageOrientation", "Exception  ${e.message}")
                // The remaining images are skipped after a failure
                break
            }
        }
        dao.deleteImages(updateImages)
        // Both DAO calls run on every pass, even when the lists are empty.
        dao.updateFeaturedImages(updateFeatureImages)
        return data
    }
}
