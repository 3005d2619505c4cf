package app.dialog2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import videoeditor.trimmer.videoeffects.glitch.R

/**
 * Theme 1 inflates the black-background row layout and any other value the white one. countType
 * chooses which album count each row shows.
 */
class PopupAlbumAdapter(
    private val albums: List<AlbumItem>,
    private val itemClickListener: ItemClickListener,
    private val theme: Int,
    private val countType: Int
) : RecyclerView.Adapter<PopupAlbumAdapter.PopupAlbumViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopupAlbumViewHolder {
        val layoutRes =
            if (theme == 1) R.layout.cgallery_adapter_pupup_album_black_bg
            else R.layout.cgallery_adapter_pupup_album_white_bg
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        return PopupAlbumViewHolder(view)
    }

    override fun onBindViewHolder(holder: PopupAlbumViewHolder, position: Int) {
        val album = albums[position]
        val context = holder.itemView.context
        holder.title.text = album.getDisplayName(context)

        // The count shown depends on countType (1, 2 or any other value)
        val count = when(countType) {
            1 -> album.primaryCount
            2 -> album.secondaryCount
            else -> album.totalCount
        }
        holder.count.text = count.toString()

        // Load Thumbnail
        val item = album.mediaItem
        // Albums without a cover item skip the thumbnail load and show none.
        if (item != null) {
            Glide.with(holder.thumbnail)
                .load(item.path)
                .signature(item.getCacheKey())
                .into(holder.thumbnail)
        } else {
            Glide.with(holder.thumbnail).clear(holder.thumbnail)
            holder.thumbnail.setImageDrawable(null)
        }

        // The click handler reads this tag back as the item index, so it must be set on every
        // bind, because holders are reused for other positions.
        holder.itemView.tag = position
    }

    override fun getItemCount(): Int {
        return albums.size
    }

    inner class PopupAlbumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val thumbnail: AppCompatImageView = itemView.findViewById(R.id.cgallery_popup_album_item_thumbnail)!!
        val title: AppCompatTextView = itemView.findViewById(R.id.cgallery_popup_album_item_title)!!
        val count: AppCompatTextView = itemView.findViewById(R.id.cgallery_popup_album_item_count)!!

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            if (view != null) {
                // The tag is always an Int here because onBindViewHolder sets it before the row
                // can be clicked.
                itemClickListener.onItemClick(view, view.tag as Int)
            }
        }
    }
}
