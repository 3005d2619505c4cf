/*
 * Turns the diff's edit script into lists. Items found only in the incoming sequence go to added.
 * Items found only in the stored sequence go to changed, together with any existing featured row.
 * An item whose fields differ therefore shows up as one delete plus one insert, and items that are
 * kept are ignored.
 */
package video.processing

import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import org.apache.commons.collections4.sequence.CommandVisitor

class VideoCompareCallback(

    private val added: MutableList<VideoItem>,
    private val changed: MutableList<VideoItem>,
    private val processor: VideoCompareProcessor,
    private val featured: MutableList<FeaturedVideoItem>

) : CommandVisitor<VideoItem> {
    override fun visitKeepCommand(remove: VideoItem) {
        remove as VideoItem
    }

    override fun visitInsertCommand(insert: VideoItem) {
        insert as VideoItem
        added.add(insert)
    }

    override fun visitDeleteCommand(update: VideoItem) {
        val changed = update as VideoItem
        this@VideoCompareCallback.changed.add(changed)

        // A featured row is collected only if one already exists for its id.
        val fvc = processor.repository.getFeaturedVideo(changed.id)
        if (fvc != null) featured.add(fvc)
    }
}
