/*
 * RecyclerView adapter that shows one rounded, center-cropped thumbnail per DraftItem and keeps
 * track of a single selected position. onBindViewHolder loads the item's path directly for image
 * MIME types and a Thumbnail at its start position otherwise. It marks the view selected when its
 * position equals selectedIndex and records that position in lastSelected. A click on another row
 * calls the listener, moves selectedIndex and refreshes both the old and the new row. With no
 * listener set, clicks change nothing.
 */
package app.filter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.thumbnail.Thumbnail
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.fenvaro.videoeditor.vo.DraftItem
import videoeditor.trimmer.videoeffects.glitch.R
import videoeditor.trimmer.videoeffects.glitch.databinding.LayoutItemSourceBinding

class DraftItemAdapter(
    private val context: Context,
    private val mDraftItemList: List<DraftItem>,
    var selectedIndex: Int
) : RecyclerView.Adapter<DraftItemAdapter.DraftViewHolder>() {

    /**
     * Set only during binding, so it holds the selected row that was last bound; the click handler
     * refreshes that row to clear its highlight.
     */
    var lastSelected = 0
        private set
    private val corner: Int = context.resources.getDimensionPixelOffset(R.dimen.filter_item_round_corner)
    private var listener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DraftViewHolder {
        return DraftViewHolder(
            LayoutItemSourceBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: DraftViewHolder, position: Int) {
        val item = mDraftItemList[position]
        // Non-image items load a Thumbnail, which the VideoThumbFetcherFactory registered in
        // ThumbnailGlideModule turns into a Bitmap.
        Glide.with(context)
            .asBitmap()
            .load(
                if (item.mimeType.startsWith("image/")) item.path
                else Thumbnail(item.path, item.startPositionUs)
            )
            .dontAnimate()
            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(corner))))
            .into(holder.binding.image)
        if (selectedIndex == position) {
            lastSelected = position
            holder.binding.image.setSelected(true)
        } else {
            holder.binding.image.setSelected(false)
        }
    }

    fun setOnItemClickListener(l: OnItemClickListener?) {
        this.listener = l
    }

    override fun getItemCount(): Int = mDraftItemList.size


    inner class DraftViewHolder(val binding: LayoutItemSourceBinding) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        init {
            binding.root.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Clicking the row that is already selected returns early, so the listener fires only
            // when the selection changes.
            if (bindingAdapterPosition == selectedIndex) return
            if (listener != null) {
                val item = mDraftItemList[bindingAdapterPosition]
                listener?.onItemClick(item, bindingAdapterPosition)
                // selectedIndex must change before the refresh so that rebinding marks the new row
                // selected; e.g. moving from 2 to 5 rebinds row 2 unselected and row 5 selected,
                // and lastSelected becomes 5.
                selectedIndex = bindingAdapterPosition
                // refresh the previously selected and the newly selected item
                this@DraftItemAdapter.notifyItemChanged(lastSelected)
                this@DraftItemAdapter.notifyItemRangeChanged(selectedIndex, 1, null)
            }
        }
    }

    interface OnItemClickListener {
        /**
         * Item点击事件
         */
        fun onItemClick(item: DraftItem, position: Int)
    }
}
