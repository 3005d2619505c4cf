/*
 * Diffs the stored media-store videos against an incoming list and writes the differences back
 * through MediaDao, returning the incoming list unchanged. The callback sorts stored-only items
 * into modified, incoming-only items into added, and their featured rows into videoFeatures. Each
 * non-empty list then triggers one repository call.
 */
package video.processing

import app.media.data.SortableValue
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import data.dao.MediaDao
import org.apache.commons.collections4.sequence.SequencesComparator
import java.util.Collections

class VideoCompareProcessor(val repository: MediaDao): SortableValue<VideoItem>() {

    override fun process(data: List<VideoItem>): List<VideoItem> {
        val timestamp = System.currentTimeMillis()
        val local = repository.getMediaStoreVideos()
        // The diff runs against stored rows in MediaItem.COMPARATOR order; the incoming list is handed to
        // SequencesComparator in the order it arrives and is not sorted here.
        Collections.sort(local, MediaItem.COMPARATOR)

        val added = mutableListOf<VideoItem>()
        val modified = mutableListOf<VideoItem>()
        val videoFeatures = arrayListOf<FeaturedVideoItem>()

        // The whole script is visited before any write, so getFeaturedVideo lookups during
        // visiting see the repository as it was before this run.
        SequencesComparator(local, data, VideoComparator())
            .script.visit(VideoCompareCallback(added, modified, this, videoFeatures))

        // Empty lists are skipped, so when both sequences match no repository write happens.
        if (modified.isNotEmpty()) {
            repository.updateVideos(modified)
            DLoger.e("ProcessTimer", "VideoCompareProcessor ---> deleteVideo ${modified.size}")
        }
        if (added.isNotEmpty()) {
            repository.deleteVideos(added)
            DLoger.e("ProcessTimer", "VideoCompareProcessor ---> insertAllVideos ${added.size}")
        }

        if (videoFeatures.isNotEmpty()) {
            repository.saveFeaturedVideos(videoFeatures)
        }

        DLoger.e("ProcessTimer", "VideoCompareProcessor ---> ${System.currentTimeMillis() - timestamp}")
        return data
    }
}
