package app.draft

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.gallery.dialog.DateFormatHelper
import app.evnenix.LayoutItemVideoToolsMergeBinding
import app.thumbnail.Thumbnail
import com.bumptech.glide.Glide
import com.fenvaro.videoeditor.vo.DraftItem
import com.bumptech.glide.signature.ObjectKey
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.ArrayList
import java.util.Calendar
import videoeditor.trimmer.videoeffects.glitch.R

/**
 * Shows draft clips in a RecyclerView, one row per entry in mClipList, each with a cover
 * thumbnail, a duration label and a remove button. onCreateViewHolder inflates the row and binds
 * its three child views into a binding that the holder keeps. onBindViewHolder formats the clip's
 * length from its start and end positions and loads a thumbnail through Glide. Tapping remove
 * deletes the clip from mClipList, tells the adapter the row is gone, and then calls the listener.
 */
class DraftAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backs both the item count and binding, so adapter positions are indices into this list;
     * callers that change it directly need to notify the adapter themselves.
     */
    val mClipList = ArrayList<DraftItem>()
    /**
     * Shared by every holder, so the remove debounce applies across all rows, not per row.
     */
    private var lastClickTime: Long = 0

    /**
     * One formatter is reused for every row and gets its pattern reset on each bind; the GMT zone
     * makes a millisecond count format as elapsed time with no local offset.
     */
    private val dateFormat = lazy {
        SimpleDateFormat("mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT+0") }
    }
    private val calendar: Calendar = Calendar.getInstance()
    var listener: OnItemRemovedListener? = null
    interface OnItemRemovedListener {
        fun onItemRemoved(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_item_video_tools_merge, parent, false)
        // Tracks which view is being looked up, so the exception below names the first one that is
        // absent.
        var missingId = R.id.iv_cover
        val ivCover = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.iv_cover)
        if (ivCover != null) {
            missingId = R.id.iv_remove
            val ivRemove = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.iv_remove)
            if (ivRemove != null) {
                missingId = R.id.tv_time
                val tvTime = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tv_time)
                if (tvTime != null) {
                    return DraftViewHolder(
                        LayoutItemVideoToolsMergeBinding(view as RelativeLayout, ivCover, ivRemove, tvTime)
                    )
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as DraftViewHolder
        val item: DraftItem = mClipList[position]

        // Both positions are in microseconds.
        val duration = item.endPositionUs - item.startPositionUs
        // The threshold is 3,600,000,000 µs, which is one hour: a 75-minute clip gets HH:mm:ss,
        // and a 90-second clip gets mm:ss.
        dateFormat.value.applyPattern(if (duration > 60 * 60 * 1000 * 1000L) "HH:mm:ss" else "mm:ss")

        // Converts microseconds to milliseconds; for example, 90,000,000 µs becomes 90,000 ms,
        // which mm:ss shows as 01:30.
        calendar.timeInMillis = duration / 1000
        DateFormatHelper.setFormattedDate(calendar, dateFormat.value, viewHolder.binding.tvTime)

        // The cache signature joins the path and the start position, so two clips cut from the
        // same file at different starts do not share a cached thumbnail.
        Glide.with(context)
            .asBitmap()
            .load(Thumbnail(item.path, item.startPositionUs))
            .signature(
                ObjectKey(
                    item.path + "_" + item.startPositionUs
                )
            )
            .placeholder(ColorDrawable(Color.parseColor("#474747")))
            .error(ColorDrawable(Color.parseColor("#474747")))
            .into(viewHolder.binding.ivCover)
    }

    /**
     * Always equals getItemCount, because every clip in the list counts.
     */
    fun getSelectedCount(): Int = mClipList.size

    override fun getItemCount(): Int {
        return mClipList.size
    }

    inner class DraftViewHolder(val binding: LayoutItemVideoToolsMergeBinding) :
        RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        init {
            binding.ivRemove.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val currentClickTime = System.currentTimeMillis()
            // Ignores repeated taps within 250 ms
            if (currentClickTime - lastClickTime >= 250) {
                lastClickTime = System.currentTimeMillis()
                val position = adapterPosition
                mClipList.removeAt(position)
                notifyItemRemoved(position)
                // Runs after the list has already shrunk, so the listener sees the new size and
                // gets the position that was removed.
                listener?.onItemRemoved(position)
            }
        }
    }
}
