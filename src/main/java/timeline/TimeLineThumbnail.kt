/*
 * Describes one timeline tile: the clip path and mime type, the frame time, the whole segment's
 * duration, its parent position, and the tile's index within that segment.
 */
package timeline

import android.text.TextUtils

class TimeLineThumbnail(
    val path: String,
    val mimeType: String,
    val positionUs: Long,
    val durationUs: Long,
    val parentPosition: Int,
    val positionInTimeLine: Int,
) {
    /**
     * Fraction of a full thumbnail width. It stays 1 unless ThumbnailSegment sets the last tile's
     * leftover fraction.
     */
    var weight = 1f

    /**
     * Equality uses only path, frame time and parent position. hashCode is built from the same
     * three fields, so equal objects hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        return if (other is TimeLineThumbnail) {
            TextUtils.equals(path, other.path) && positionUs == other.positionUs && parentPosition == other.parentPosition
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return (path + "_" + parentPosition + "_" + positionUs).hashCode()
    }

    override fun toString(): String {
        return "TimeLineThumbnail(mPath=$path, mMimeType=$mimeType, mThumbPositionUs=$positionUs" +
                ", mTimeLineDuration=$durationUs, mParentTimeLinePosition=$parentPosition" +
                ", mPositionInTimeLine=$positionInTimeLine)"
    }
}
