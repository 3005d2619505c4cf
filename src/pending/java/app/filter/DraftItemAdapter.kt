package app.filter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.thumbnail.Thumbnail
import com.bumptech.glide.c_2
import com.fenvaro.videoeditor.vo.DraftItem
import f4.h_2
import f4.w_2
import videoeditor.trimmer.videoeffects.glitch.R
import videoeditor.trimmer.videoeffects.glitch.databinding.LayoutItemSourceBinding
import w3.d_2

class DraftItemAdapter(
    private val context: Context,
    private val mDraftItemList: MutableList<DraftItem>,
    private var selectedIndex: Int
) : RecyclerView.f_2<DraftItemAdapter.DraftViewHolder>() {

    private var lastSelected = 0
    private val corner: Int = context.resources.getDimensionPixelOffset(R.dimen.filter_item_round_corner)
    private var listener: OnItemClickListener? = null

    override fun G(parent: ViewGroup, viewType: Int): DraftViewHolder {
        return DraftViewHolder(
            LayoutItemSourceBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
            )
        )
    }

    override fun E(holder: DraftViewHolder, position: Int) {
        val item = mDraftItemList[position]
        c_2.e(context)
            .c()
            .Z(
                if (item.mimeType.startsWith("image/")) item.path
                else Thumbnail(item.path, item.startPositionUs)
            )
            .d()
            .M_2(
                o4.h_2.L(
                    d_2(
                        h_2(),
                        w_2(corner)
                    )
                )
            )
            .T(holder.binding.image)
        // lastSelected is updated only when the selected row is bound, so it stays 0 until then.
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

    override fun t(): Int = mDraftItemList.size


    inner class DraftViewHolder(val binding: LayoutItemSourceBinding) : RecyclerView.b0_2(binding.root), View.OnClickListener {
        init {
            binding.root.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Clicking the row that is already selected does nothing. Without a listener, clicks
            // change no selection at all.
            if (n() == selectedIndex) return
            if (listener != null) {
                val item = mDraftItemList[n()]
                // The listener is called before selectedIndex moves, so selectedIndex still holds
                // the previous selection during the callback.
                listener?.onItemClick(item, n())
                selectedIndex = n()
                // refresh the previously selected and the newly selected item
                this@DraftItemAdapter.y(lastSelected)
                this@DraftItemAdapter.a.e(selectedIndex, 1, null)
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
