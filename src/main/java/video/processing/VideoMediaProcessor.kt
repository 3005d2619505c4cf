/*
 * Updates stored video rows from an incoming list, choosing the work by mode. Mode 0 merges each
 * incoming item with its stored match, carries over favorite, location and label, and writes the
 * items that still differ together with their featured rows. Any other mode reads each file's
 * metadata to fill size, resolution and missing duration, then writes the items and refreshes
 * their featured rows. Both modes change the incoming items in place and return the same list.
 */
package video.processing

import com.fenvaro.photos.gallery.data.bean.MediaItem
import android.media.MediaMetadataRetriever
import app.media.data.SortableValue
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import data.dao.MediaDao
import java.util.Collections

class VideoMediaProcessor(val repository: MediaDao, val mode: Int): SortableValue<VideoItem>() {

    override fun process(data: List<VideoItem>): List<VideoItem> {
        when (mode) {
            0 -> {

                val timestamp = System.currentTimeMillis()
                val local = repository.getAllVideos()
                DLoger.e("ProcessTimer", "VideoMediaStoreProcessor.QueryTime ---> ${System.currentTimeMillis() - timestamp}")


                // With no stored rows there is nothing to merge, so the whole incoming list goes
                // to deleteVideos in one call.
                if (local.isEmpty()) {
                    repository.deleteVideos(data)
                    DLoger.e("ProcessTimer", "VideoMediaStoreProcessor.insertAll ---> ${System.currentTimeMillis() - timestamp}")
                } else {

                    val target = arrayListOf<VideoItem>()
                    val featuredVideoDeque = arrayListOf<FeaturedVideoItem>()
                    val featuredVideos = arrayListOf<FeaturedVideoItem>()

                    data.forEach {
                        // binarySearch assumes local is ordered by MediaItem.COMPARATOR; a
                        // negative index means no stored match.
                        val index = Collections.binarySearch(local, it, MediaItem.COMPARATOR)
                        // An item with no stored match, such as a search result of -3, gets null
                        // and is skipped, so mode 0 writes only items that are already stored.
                        val old = if (index >= 0 && index < local.size) {
                            local[index]
                        } else null

                        if (old != null) {
                            // Favorite can only be turned on here: an incoming true stays true
                            // even if the stored row is false.
                            if (old.favorite) {
                                it.favorite = true
                            }

                            // The location comes from the stored row, so the stored values survive the
                            // write below.
                            it.latitude = old.latitude
                            it.longitude = old.longitude
                            it.label = old.label

                            // This comparison runs after location and label are copied, so those
                            // fields alone can never make the two items differ.
                            if (old != it) {
                                target.add(it)

                                val fvc = repository.getFeaturedVideo(it.id)
                                if (fvc != null) {

                                    // Each existing featured row of a changed item is saved again
                                    // as it is, even when a replacement is also queued below.
                                    featuredVideos.add(fvc)
                                    val feature = fvc.videoFeatureTag
                                    // When the featured row's tag differs from the item's year, a fresh row
                                    // built from the item but keeping the old tag is queued.
                                    if (feature != it.yearLabel()) {
                                        val temp = FeaturedVideoItem(it)
                                        temp.videoFeatureTag = feature
                                        featuredVideoDeque.add(temp)
                                    }
                                }
                            }

                        }
                    }
                    repository.insertVideos(target)
                    if (featuredVideos.isNotEmpty()) {
                        repository.saveFeaturedVideos(featuredVideos)
                    }

                    if (featuredVideoDeque.isNotEmpty()) {
                        repository.setFeaturedVideos(featuredVideoDeque)
                    }

                    DLoger.e("ProcessTimer", "VideoMediaStoreProcessor ---> ${System.currentTimeMillis() - timestamp}")
                    // This sort runs after all the searches, so those searches rely on
                    // getAllVideos already returning rows in that order.
                    Collections.sort(local, MediaItem.COMPARATOR)
                }

            }
            else -> {

                val target = arrayListOf<VideoItem>()
                val featuredVideos = arrayListOf<FeaturedVideoItem>()

                // Each item gets a new retriever, released in finally even on the continue paths,
                // so a bad file neither leaks one nor stops the loop.
                val iterator = data.listIterator()
                while (iterator.hasNext()) {
                    val retr = MediaMetadataRetriever()
                    try {
                        val item = iterator.next()
                        retr.setDataSource(item.path)
                        val rotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                        val width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                        val height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                        // Duration is filled only when it is 0; the platform reports it in
                        // milliseconds as a decimal string.
                        if (item.duration == 0L) {
                            val duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                            if (duration != null) {
                                // For example, "12500" sets the duration to 12500 ms.
                                item.duration = java.lang.Long.decode(duration)!!.toLong()
                            }
                        }
                        // Without rotation metadata the item gets no size and is not written,
                        // though its duration may already be set.
                        if (rotation == null) {
                            continue
                        }
                        // A rotation of 90 or 270 degrees swaps width and height
                        if (rotation.toInt() / 90 % 2 == 1) {
                            if (width != null) {
                                item.height = width.toInt()
                            }
                            if (height != null) {
                                item.width = height.toInt()
                            }
                        } else {
                            if (width != null) {
                                item.width = width.toInt()
                            }
                            if (height != null) {
                                item.height = height.toInt()
                            }
                        }
                        // A missing width or height leaves the item's previous value, and that
                        // value still goes into the resolution text.
                        item.resolution = "${item.width} x ${item.height}"
                        target.add(item)

                        val fvc = repository.getFeaturedVideo(item.id)
                        if (fvc != null) {
                            // The featured row copies size, resolution and duration so it matches
                            // the item written above.
                            fvc.width = item.width
                            fvc.height = item.height
                            fvc.resolution = item.resolution
                            fvc.duration = item.duration
                            featuredVideos.add(fvc)
                        }

                    } catch (e: java.lang.Exception) {
                        // A failure from setDataSource or from a non-numeric string skips the
                        // item, and any fields set before the failure stay on it.
                        e.printStackTrace()
                        continue
                    } finally {
                        retr.release()
                    }
                }
                repository.insertVideos(target)

                repository.updateFeaturedVideos(featuredVideos)
            }

        }
        return data
    }

}
