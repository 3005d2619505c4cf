/*
 * Splits one clip's start-to-end range into thumbnail entries of THUMB_DURATION each, with the
 * last entry's weight set to the leftover fraction. durationUs and thumbnails are computed once,
 * so changing startUs or endUs later does not update them.
 */
package timeline

import kotlin.math.ceil

class ThumbnailSegment(val path: String, val mimeType: String, parentPosition: Int, var startUs: Long, var endUs: Long) {
    var durationUs = 0L
    var thumbnails: List<TimeLineThumbnail>

    init {
        val thumbnails = mutableListOf<TimeLineThumbnail>()
        durationUs = endUs - startUs
        // For example, 8,000,000 µs gives ceil(2.5) = 3 thumbnails, and the last gets weight 0.5.
        // A zero-length range yields none.
        val size = ceil(durationUs.toDouble() / TimeLineAdapter.THUMB_DURATION).toInt()
        for (i in 0 until size) {
            val thumbnail = TimeLineThumbnail(path, mimeType, startUs + i * TimeLineAdapter.THUMB_DURATION, durationUs, parentPosition, i)
            if (i == size - 1) {
                thumbnail.weight = (durationUs - i * TimeLineAdapter.THUMB_DURATION.toFloat()) / TimeLineAdapter.THUMB_DURATION.toFloat()
            }
            thumbnails.add(thumbnail)
        }
        this.thumbnails = thumbnails
    }
}
