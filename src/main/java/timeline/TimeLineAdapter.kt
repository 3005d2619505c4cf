/*
 * Supplies thumbnail items to a horizontal timeline list. Each item is bound to a frame sized by
 * its weight, a duration label on a segment's first tile, and an image loaded with Glide. The item
 * list comes from ListAdapter's submitted list. The segments list is separate and is read by
 * findSegmentIndex and SelectionDecoration; nothing here keeps the two in step.
 */
package timeline

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import app.thumbnail.Thumbnail
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import app.gallery.dialog.DateFormatHelper
import videoeditor.trimmer.videoeffects.glitch.R
import videoeditor.trimmer.videoeffects.glitch.databinding.LayoutItemTimeLineBinding

class TimeLineAdapter(private val context: Context) : ListAdapter<TimeLineThumbnail, RecyclerView.ViewHolder>(DiffCallback()) {
    /**
     * Pixel width of one full-weight thumbnail. Partial thumbnails are scaled from this value.
     */
    val thumbWidth = context.resources.getDimension(R.dimen.time_line_thumb_width)

    /**
     * The pattern is reapplied on every bind. UTC keeps a millisecond count formatting as elapsed
     * time, with no local zone shift.
     */
    private val timeFormat: SimpleDateFormat by lazy { SimpleDateFormat().apply { timeZone = TimeZone.getTimeZone("UTC") } }

    /**
     * Reused across binds to hold the duration as epoch milliseconds.
     */
    private val calendar = Calendar.getInstance()

    var segments = mutableListOf<ThumbnailSegment>()

    var lastIndex = 0

    /**
     * Builds the binding by hand. missingId records which child view was not found, so the
     * exception names it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_item_time_line, parent, false)
        var missingId = R.id.iv_thumb
        val thumbView = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.iv_thumb)
        if (thumbView != null) {
            missingId = R.id.tv_time
            val timeView = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tv_time)
            if (timeView != null) {
                return TimeLineViewHolder(LayoutItemTimeLineBinding(view as FrameLayout, thumbView, timeView))
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as TimeLineViewHolder
        val thumbnail = getItem(position)

        holder.binding.root.apply {
            layoutParams = layoutParams.apply {
                // Full-weight items wrap their content. A partial last thumbnail gets weight times
                // thumbWidth, so weight 0.5 with a 100px thumbWidth gives 50px.
                width = if (thumbnail.weight == 1f) {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    (thumbnail.weight * thumbWidth).toInt()
                }
            }
        }
        // Only the first tile of each segment shows the label, and the label holds the whole
        // segment's duration.
        if (thumbnail.positionInTimeLine == 0) {
            holder.binding.tvTime.visibility = View.VISIBLE
            // Converts microseconds to milliseconds, so 8,000,000 µs becomes 8000 ms and shows as
            // 00:08.
            val duration = thumbnail.durationUs / 1000
            // durations above one hour (in microseconds) also show hours
            timeFormat.applyPattern(if (thumbnail.durationUs > 3600000000L) {
                "HH:mm:ss"
            } else {
                "mm:ss"
            })
            calendar.timeInMillis = duration
            DateFormatHelper.setFormattedDate(calendar, timeFormat, holder.binding.tvTime)
        } else {
            holder.binding.tvTime.visibility = View.GONE
        }
        // Image files load from their path directly, while other media go through a Thumbnail
        // model with the frame position. The signature makes each path and position pair a
        // separate cache entry.
        Glide.with(context)
            .asBitmap()
            .load(if (thumbnail.mimeType.startsWith("image/")) thumbnail.path else Thumbnail(thumbnail.path, thumbnail.positionUs))
            .centerCrop()
            .signature(ObjectKey(thumbnail.path + "_" + thumbnail.positionUs))
            .placeholder(ColorDrawable(Color.parseColor("#474747")))
            .into(holder.binding.ivThumb)
    }

    /**
     * Pixel width used by SelectionDecoration when it sums item offsets. It equals weight times
     * thumbWidth.
     */
    fun getItemWidth(position: Int): Float {
        val thumbnail = getItem(position)
        return thumbnail.weight * thumbWidth
    }

    /**
     * Maps a time in microseconds to the index of the segment that contains it by adding up
     * durations. Both ends of each range are inclusive, so segments of 5,000,000 and 3,000,000 µs
     * map 5,000,000 to 0 and 6,000,000 to 1. An empty list or a time outside the total returns 0.
     */
    fun findSegmentIndex(position: Long): Int {
        if (segments.isEmpty()) return 0
        var duration = 0L
        for (i in 0 until segments.lastIndex + 1) {
            if (position in duration..duration + segments[i].durationUs) {
                return i
            }
            duration += segments[i].durationUs
        }
        return 0
    }

    internal inner class TimeLineViewHolder(val binding: LayoutItemTimeLineBinding) : RecyclerView.ViewHolder(binding.root)

    private class DiffCallback : DiffUtil.ItemCallback<TimeLineThumbnail>() {

        /**
         * Weight and duration are also compared, so a resized last thumbnail gets rebound.
         */
        override fun areContentsTheSame(oldItem: TimeLineThumbnail, newItem: TimeLineThumbnail): Boolean {
            return TextUtils.equals(oldItem.path, newItem.path) && oldItem.parentPosition == newItem.parentPosition &&
                    oldItem.positionUs == newItem.positionUs && oldItem.weight == newItem.weight &&
                    oldItem.durationUs == newItem.durationUs
        }

        override fun areItemsTheSame(oldItem: TimeLineThumbnail, newItem: TimeLineThumbnail): Boolean {
            return TextUtils.equals(oldItem.path, newItem.path)
        }
    }

    companion object {
        /**
         * Time covered by one full thumbnail, in microseconds (3.2 s).
         */
        const val THUMB_DURATION = 3200000L
    }

}
