/*
 * Groups media items into TimeLocationItem buckets keyed by each item's yearLabel(), and also acts
 * as a Lottie AnimatableValue whose only keyframe is the origin. The media list is fixed at
 * construction. groupMediaItems rebuilds all groups on every call, and resolveGroup uses it to
 * find one group by title. The companion helpers use no instance state.
 */
package app.gallery.timeline

import android.graphics.PointF
import android.text.TextUtils
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation
import com.airbnb.lottie.animation.keyframe.PathKeyframeAnimation
import com.airbnb.lottie.animation.keyframe.PointKeyframeAnimation
import com.airbnb.lottie.model.animatable.AnimatableValue
import com.airbnb.lottie.value.Keyframe
import java.util.Collections
import kotlin.math.max
import kotlin.math.min

class TimeLocationGrouper : AnimatableValue<PointF, PointF> {
    /**
     * Never reassigned. The single-list constructor keeps the caller's list, so later changes to
     * that list show up in the next grouping.
     */
    val mediaItems: List<MediaItem>
    // The AnimatableValue side's path, apart from the media: the origin as one static keyframe,
    // whichever constructor ran.
    private val pathKeyframes: List<Keyframe<PointF>> = Collections.singletonList(Keyframe(PointF(0f, 0f)))

    constructor() {
        mediaItems = Collections.emptyList()
    }

    constructor(list: List<MediaItem>) {
        mediaItems = list
    }

    constructor(mImageItems: List<MediaItem>, mVideoItems: List<MediaItem>) {
        val list: MutableList<MediaItem> = ArrayList()
        list.addAll(mImageItems)
        list.addAll(mVideoItems)
        // The merged list is sorted so that groups and their media lists follow
        // MediaItem.COMPARATOR order, not "all images, then all videos".
        Collections.sort(list, MediaItem.COMPARATOR)
        mediaItems = list
    }

    override fun getKeyframes(): List<Keyframe<PointF>> = pathKeyframes

    override fun isStatic(): Boolean = keyframes.size == 1 && keyframes[0].isStatic

    override fun createAnimation(): BaseKeyframeAnimation<PointF, PointF> {
        // A keyframe built from one value, like the origin here, is static, so the point animation
        // is the one chosen.
        return if (pathKeyframes[0].isStatic) {
            PointKeyframeAnimation(pathKeyframes)
        } else {
            PathKeyframeAnimation(pathKeyframes)
        }
    }

    /**
     * Returns the freshly grouped item with the same title; if there is none,
     * the given item is emptied and returned.
     */
    fun resolveGroup(timeLocationItem: TimeLocationItem): TimeLocationItem {
        val timeLocationTitle = timeLocationItem.title
        val groupTimeLocationItems: List<TimeLocationItem> = groupMediaItems()
        var result: TimeLocationItem? = null
        // Group titles are unique non-null map keys, so at most one item matches and a null title
        // matches none.
        for (item in groupTimeLocationItems) {
            if (TextUtils.equals(timeLocationTitle, item.title)) {
                result = item
            }
        }
        // With no match, the caller's item is mutated in place and keeps only its title.
        if (result == null) {
            timeLocationItem.count = 0
            timeLocationItem.videoCount = 0
            timeLocationItem.imageCount = 0
            timeLocationItem.mediaList.clear()
        }
        return result ?: timeLocationItem
    }

    /**
     * 按分组键对多媒体进行分组，得到TimeLocationItem集合
     */
    fun groupMediaItems(): List<TimeLocationItem> {
        val timeLocationItems: MutableList<TimeLocationItem> = ArrayList()
        val groupMap: MutableMap<String, TimeLocationItem> = HashMap()
        for (item in mediaItems) {
            val timeLocationItem: TimeLocationItem?
            val dateStr: String = item.yearLabel() ?: continue
            timeLocationItem = groupMap[dateStr]
            // A group is created the first time its label is seen, so groups keep the order of
            // mediaItems.
            if (null == timeLocationItem) {
                val newItem = TimeLocationItem(dateStr, 0, 0, 0, 0, item)
                timeLocationItems.add(newItem)
                groupMap[dateStr] = newItem
            }
            // Every item bumps count, but only ImageItem and VideoItem bump their own counters.
            // Example: an image and a video labelled A and an image labelled B give A with count
            // 2, imageCount 1 and videoCount 1, and B with count 1 and imageCount 1.
            groupMap[dateStr]!!.mediaList.add(item)
            val timeLocationItem2 = groupMap[dateStr]
            timeLocationItem2!!.count = timeLocationItem2.count + 1
            if (item is ImageItem) {
                val timeLocationItem3 = groupMap[dateStr]
                timeLocationItem3!!.imageCount = timeLocationItem3.imageCount + 1
            } else if (item is VideoItem) {
                val timeLocationItem4 = groupMap[dateStr]
                timeLocationItem4!!.videoCount = timeLocationItem4.videoCount + 1
            }
        }
        return timeLocationItems
    }

    companion object {
        /**
         * Returns a value between `minValue` and `maxValue`, inclusive.
         */
        fun clamp(value: Float, minValue: Float, maxValue: Float): Float {
            // If minValue exceeds maxValue, the result is always minValue.
            return max(minValue, min(maxValue, value))
        }

        // Floor modulo of both operands truncated to Int
        fun floorMod(dividend: Float, divisor: Float): Int {
            // Both operands are truncated toward zero first, so a divisor between -1 and 1 becomes
            // 0 and the division throws.
            val x = dividend.toInt()
            val y = divisor.toInt()
            var quotient = x / y
            // When the signs differ and there is a remainder, the truncated quotient drops by one.
            // Example: floorMod(-7.5f, 3f) uses -7 and 3, quotient -2 becomes -3, giving -7 - 3 *
            // -3 = 2.
            if ((x xor y) < 0 && x % y != 0) {
                quotient--
            }
            return x - y * quotient
        }

        fun clampByte(value: Int): Int {
            return max(0, min(255, value))
        }

        fun addPoints(first: PointF, second: PointF): PointF {
            return PointF(first.x + second.x, first.y + second.y)
        }
    }
}
