/*
 * Lays out a mixed list of dated items as media tiles, group headers and a counts row, with the
 * view type chosen by item class. The selection is a list of positions that the owning fragment
 * shares. Toggles, selectAll and clearSelection post a SelectSizeChangeEvent that counts only
 * media items, and entering or leaving select mode posts a SelectModeEvent. Taps go to
 * itemClickListener outside select mode, and a long press starts select mode only after
 * setSelectEnabled(true).
 */
package app.gallery.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener
import app.media.model.DatedItem
import app.media.model.FlaggedDatedItem
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import app.events.SelectModeEvent
import app.events.SelectSizeChangeEvent
import org.greenrobot.eventbus.EventBus
import videoeditor.trimmer.videoeffects.glitch.R

/**
 * The grid of the gallery's media lists: media tiles (view type 0) under the timeline's group
 * headers (1 + the group's type: recent, month, day) and, first in the Photos tab, the counts row
 * with the search button (type 4). In select mode a tap marks a tile instead of opening it.
 */
class MediaGridAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Media items and headers share this one list, and every position in the adapter indexes into
     * it.
     */
    private val items = ArrayList<DatedItem>()

    /**
     * Set while the adapter is attached to a RecyclerView and cleared again on detach.
     */
    @JvmField
    var recyclerView: RecyclerView? = null

    @JvmField
    var itemClickListener: ItemClickListener? = null

    /** Set while the search screen shows over the grid: the next list posted to it is dropped. */
    @JvmField
    var searchVisible = false

    /** Whether the search button of the counts row takes taps (off in select mode). */
    var searchEnabled = true

    /**
     * These counts are read only when the counts row binds, so a new value shows once that row is
     * rebound.
     */
    var imageCount = 0
    var videoCount = 0

    /** Whether a long press may start select mode. */
    private var selectEnabled = false

    var inSelectMode = false
        private set

    val selectedIndices: MutableList<Int> = ArrayList()

    /**
     * The selection is kept by position, not by item: an index survives if it lies within the new
     * list and a MediaItem sits there. For example, selected [3, 7] with a new five-item list
     * whose item 3 is a header leaves [].
     */
    fun setItems(list: List<DatedItem>) {
        items.clear()
        items.addAll(list)
        selectedIndices.retainAll { it < items.size && items[it] is MediaItem }
        notifyDataSetChanged()
    }

    fun getItem(position: Int): DatedItem = items[position]

    /**
     * Returns the adapter's own list object, so a later setItems changes what the caller holds.
     */
    fun getCurrentMedia(): List<DatedItem> = items

    fun getPositionCount(): Int = items.size

    /**
     * Turning selection off also ends select mode, which clears the selection and posts the event.
     */
    fun setSelectEnabled(enabled: Boolean) {
        selectEnabled = enabled
        if (!enabled) {
            setSelectMode(false)
        }
    }

    fun setSelectMode(selectMode: Boolean) {
        // Returning when nothing changes avoids clearing a live selection and posting the same
        // event twice.
        if (inSelectMode == selectMode) {
            return
        }
        inSelectMode = selectMode
        selectedIndices.clear()
        notifyDataSetChanged()
        EventBus.getDefault().post(SelectModeEvent(selectMode))
    }

    /** Selects every media tile (headers stay out). */
    fun selectAll() {
        selectedIndices.clear()
        // filterTo appends each media position. For example, [header, media, media, header, media]
        // gives [1, 2, 4], and the event then reports 3 of 3.
        items.indices.filterTo(selectedIndices) { items[it] is MediaItem }
        notifyDataSetChanged()
        postSelectSize()
    }

    fun clearSelection() {
        selectedIndices.clear()
        notifyDataSetChanged()
        postSelectSize()
    }

    private fun postSelectSize() {
        // The total counts media items only, so a full selection reports a size equal to the
        // total, which the select-all box compares.
        EventBus.getDefault().post(SelectSizeChangeEvent(selectedIndices.size, items.count { it is MediaItem }))
    }

    /**
     * The cast holds because every shown path that adds a position checks for a media item first:
     * setItems, selectAll, the tiles' toggles and the fragment's setSelectedItem.
     */
    fun getSelectedItems(): List<MediaItem> = selectedIndices.sorted().map { items[it] as MediaItem }

    override fun getItemCount(): Int = items.size

    /**
     * For example, a group with groupType 1 gets type 2. Anything that is neither a group nor
     * flagged becomes a tile.
     */
    override fun getItemViewType(position: Int): Int = when (val item = items[position]) {
        is TimeLineGroupItem -> 1 + item.groupType
        is FlaggedDatedItem -> 4
        else -> 0
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> MediaHolder(inflater.inflate(R.layout.cgallery_item_grid_media, parent, false))
            // The counts row reuses HeaderHolder, so its layout must also hold tv_group_title. Its
            // search button reports position 0 to itemClickListener.
            4 -> HeaderHolder(inflater.inflate(R.layout.cgallery_item_grid_search, parent, false)).apply {
                itemView.tag = SEARCH_TAG
                itemView.findViewById<View>(R.id.btn_search)!!.setOnClickListener { v -> itemClickListener?.onItemClick(v, 0) }
            }
            else -> HeaderHolder(inflater.inflate(R.layout.cgallery_item_grid_header, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is MediaHolder && item is MediaItem) {
            Glide.with(holder.thumb).load(item.getUri()).signature(item.getCacheKey()).centerCrop().into(holder.thumb)
            holder.videoMark.visibility = if (item is VideoItem) View.VISIBLE else View.GONE
            // The check mark also needs select mode, so leftover positions never show outside it.
            holder.check.visibility = if (inSelectMode && position in selectedIndices) View.VISIBLE else View.GONE
        } else if (holder is HeaderHolder) {
            holder.title.text = when (item) {
                is TimeLineGroupItem -> item.mediaItem?.let { if (item.groupType == 1) it.monthKey else it.dayKey }
                is FlaggedDatedItem -> holder.itemView.context.getString(R.string.cgallery_album_tips_all, imageCount, videoCount)
                else -> null
            }
            // The null-safe call skips header layouts without the button, so searchEnabled reaches
            // only the row that has one.
            holder.itemView.findViewById<View>(R.id.btn_search)?.isEnabled = searchEnabled
        }
    }

    private fun toggle(position: Int) {
        if (!selectedIndices.remove(position)) {
            selectedIndices.add(position)
        }
        notifyItemChanged(position)
        postSelectSize()
    }

    inner class MediaHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumb: ImageView = view.findViewById(R.id.iv_thumb)!!
        val videoMark: ImageView = view.findViewById(R.id.iv_video_mark)!!
        val check: ImageView = view.findViewById(R.id.iv_check)!!

        init {
            view.setOnClickListener { v ->
                val position = bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) {
                    return@setOnClickListener
                }
                // A tap in select mode toggles the tile instead of opening it, and
                // itemClickListener is not told.
                if (inSelectMode) {
                    toggle(position)
                } else {
                    itemClickListener?.onItemClick(v, position)
                }
            }
            view.setOnLongClickListener {
                val position = bindingAdapterPosition
                if (!selectEnabled || position == RecyclerView.NO_POSITION) {
                    return@setOnLongClickListener false
                }
                // Outside select mode this clears the selection and posts SelectModeEvent, and the
                // pressed tile then becomes the only pick. Inside select mode the call returns at
                // once, so a long press acts as a plain toggle and may drop the tile.
                setSelectMode(true)
                toggle(position)
                true
            }
        }
    }

    class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_group_title)!!
    }

    companion object {
        /**
         * Set as the tag of the counts row's view; no other row receives it.
         */
        const val SEARCH_TAG = "SearchViewHolder"
    }
}
