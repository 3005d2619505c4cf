package video.processing

import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import diff.DiffCallback

/**
 * Collects diff results into lists owned by the caller, which writes them after dispatch returns.
 */
class VideoCompareCallback(

    private val added: MutableList<VideoItem>,
    private val changed: MutableList<VideoItem>,
    private val processor: VideoCompareProcessor,
    private val featured: MutableList<FeaturedVideoItem>

) : DiffCallback {
    /**
     * Only casts, so a non-VideoItem throws ClassCastException; nothing is recorded.
     */
    override fun onSkipped(remove: Any) {
        remove as VideoItem
    }

    override fun onAdded(insert: Any) {
        insert as VideoItem
        added.add(insert)
    }

    override fun onChanged(update: Any) {
        val changed = update as VideoItem
        this@VideoCompareCallback.changed.add(changed)

        // A featured row is collected only if one already exists for d.
        val fvc = processor.repository.getFeaturedVideo(changed.d)
        if (fvc != null) featured.add(fvc)
    }
}
