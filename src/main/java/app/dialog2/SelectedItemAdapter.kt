package app.dialog2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener
import app.util3.TimeFormatter
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import videoeditor.trimmer.videoeffects.glitch.R

/**
 * addItem appends to this list in place, so the list passed in grows along with the adapter.
 */
class SelectedItemAdapter(
    val items: MutableList<MediaItem>,
    private val clickListener: ItemClickListener
) : RecyclerView.Adapter<SelectedItemAdapter.SelectedItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cgallery_selected_item, parent, false)
        return SelectedItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: SelectedItemViewHolder, position: Int) {
        // The tag and listener are set again on every bind because holders are recycled across
        // positions.
        holder.itemView.setTag(position)
        holder.itemView.setOnClickListener(holder)
        val item = items[position]
        
        // Pick the path the thumbnail is loaded from
        val path = if (item.isPrivate) item.privatePath else if (item.recycled) item.recyclePath else item.path
        Glide.with(holder.thumbnail).load(path).into(holder.thumbnail)

        // Non-video items hide the duration view, so a recycled holder does not keep showing a
        // previous video's duration.
        if (item is VideoItem) {
            holder.duration.visibility = View.VISIBLE
            holder.duration.text = TimeFormatter.formatDuration(item.duration)
        } else {
            holder.duration.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun addItem(item: MediaItem) {
        items.add(item)
        // The new item is always last, so its index is size - 1 after the add. For example, adding
        // to 3 items inserts at index 3.
        notifyItemRangeInserted(items.size - 1, 1)
    }

    inner class SelectedItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val thumbnail: ImageView = itemView.findViewById(R.id.cgallery_multi_picker_thumb)!!
        val duration: TextView = itemView.findViewById(R.id.cgallery_multi_picker_duration)!!

        override fun onClick(view: View?) {
            if (view != null) {
                clickListener.onItemClick(view, bindingAdapterPosition)
            }
        }
    }
}
