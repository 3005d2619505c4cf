/*
 * Shows albums as tiles, each with a thumbnail, name and count, and keeps the selection as a list
 * of positions. Taps always reach itemClickListener, and in select mode they first toggle the
 * album. A long press enters select mode with the pressed album, but only when longClickListener
 * is set. Each toggle posts a SelectSizeChangeEvent with the selected count and itemCount.
 */
package app.gallery.album

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import app.events.SelectSizeChangeEvent
import app.listener.ItemClickListener
import app.listener.ItemLongClickListener
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import org.greenrobot.eventbus.EventBus
import videoeditor.trimmer.videoeffects.glitch.R

/**
 * A plain grid of album tiles ("more albums", the picker's album list). A long press starts select
 * mode with the pressed album; in select mode a tap toggles an album and every change is posted
 * as a SelectSizeChangeEvent. mode is the caller's list kind (0: album grid).
 */
class AlbumAdapter(
    private var albums: MutableList<AlbumItem>,
    private val itemClickListener: ItemClickListener,
    val mode: Int
) : RecyclerView.Adapter<AlbumAdapter.AlbumHolder>() {

    /**
     * When this is null, a long press is not consumed and cannot start select mode.
     */
    var longClickListener: ItemLongClickListener? = null

    var selectMode = false
        private set

    /** Positions of the selected albums. */
    val selectedIndices: MutableList<Int> = ArrayList()

    /** True while the list is shown in a RecyclerView. */
    var active = false
        private set

    /**
     * A null list becomes empty. The selection is cleared because its positions would point into
     * the old list, but select mode stays as it was.
     */
    fun setList(list: MutableList<AlbumItem>?) {
        albums = list ?: ArrayList()
        selectedIndices.clear()
        notifyDataSetChanged()
    }

    /**
     * Leaving select mode drops the selection, while entering keeps any positions already held.
     * The full rebind shows or hides every checkbox.
     */
    fun setSelectMode(selectMode: Boolean) {
        this.selectMode = selectMode
        if (!selectMode) selectedIndices.clear()
        notifyDataSetChanged()
    }

    /**
     * Sorted so the result follows list order rather than tap order, and positions past the
     * current list are skipped. For example, indices [5, 1] over three albums give [albums[1]].
     */
    fun getSelectedItems(): List<AlbumItem> = selectedIndices.sorted().filter { it in albums.indices }.map { albums[it] }

    override fun getItemCount(): Int = albums.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        active = true
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        active = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumHolder =
        AlbumHolder(LayoutInflater.from(parent.context).inflate(R.layout.cgallery_item_album, parent, false))

    override fun onBindViewHolder(holder: AlbumHolder, position: Int) {
        val album = albums[position]
        holder.title.text = album.getDisplayName(holder.title.context)
        holder.count.text = "${album.totalCount}"
        val media = album.mediaItem
        if (media != null) {
            Glide.with(holder.thumbnail).load(media.getUri()).signature(media.getCacheKey()).centerCrop().into(holder.thumbnail)
        } else {
            holder.thumbnail.setImageResource(R.mipmap.icon_photo6)
        }
        // A leftover position shows nothing outside select mode, because selected needs both
        // conditions.
        val selected = selectMode && selectedIndices.contains(position)
        holder.checkBox.visibility = if (selectMode) View.VISIBLE else View.GONE
        holder.checkBox.isChecked = selected
        holder.overlay.visibility = if (selected) View.VISIBLE else View.GONE
    }

    /**
     * remove returns false when the position was absent, so one call either adds or drops it. For
     * example, [2] toggled at 2 gives [], and toggled at 4 gives [2, 4].
     */
    private fun toggle(position: Int) {
        if (!selectedIndices.remove(position)) selectedIndices.add(position)
        notifyItemChanged(position)
        EventBus.getDefault().post(SelectSizeChangeEvent(selectedIndices.size, itemCount))
    }

    inner class AlbumHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.cgallery_album_item_thumbnail)!!
        val title: TextView = view.findViewById(R.id.cgallery_album_item_title)!!
        val count: TextView = view.findViewById(R.id.cgallery_album_item_count)!!
        val overlay: View = view.findViewById(R.id.select_overlay)!!
        val checkBox: AppCompatCheckBox = view.findViewById(R.id.cgallery_album_checkbox)!!

        init {
            // The box is not clickable, so touches fall to the row's listener, and the box only
            // follows selectedIndices through binding.
            checkBox.isClickable = false
            view.setOnClickListener { v ->
                val position = bindingAdapterPosition
                // The position is unknown while the holder is unbound or waiting for a layout
                // pass, so the tap is ignored.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                // In select mode both things happen: the album toggles and the listener still
                // hears the tap.
                if (selectMode) toggle(position)
                itemClickListener.onItemClick(v, position)
            }
            view.setOnLongClickListener { v ->
                val position = bindingAdapterPosition
                val listener = longClickListener
                if (position == RecyclerView.NO_POSITION || listener == null) return@setOnLongClickListener false
                // Only the first long press enters select mode: the rebind shows every checkbox
                // and the pressed album becomes the first pick. Later long presses toggle nothing
                // but are still passed on and consumed.
                if (!selectMode) {
                    selectMode = true
                    notifyDataSetChanged()
                    toggle(position)
                }
                listener.onItemLongClick(v, position)
                true
            }
        }
    }
}
