/*
 * Shows groups of media items as rows with a cover image and caption, and reports taps by row
 * position. Each row is one inner list of mediaCollection, filled from that group's first item.
 * expandType picks the caption: 1 gives a name and date span, 2 gives a feature tag, and any other
 * value gives the cover only.
 */
package app.time

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.collection.ListHelper
import app.listener.ItemClickListener
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import videoeditor.trimmer.videoeffects.glitch.R

class ExpandedTimeAdapter(
    val mediaCollection: List<List<MediaItem>>,
    val expandType: Int,
    val onItemClickListener: ItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns an ExpandedViewHolder.
        val vh = holder as ExpandedViewHolder
        // Every group must be non-empty, because index 0 is read here for the caption and the
        // cover.
        val collection = mediaCollection[position]
        if (expandType == 1) {
            vh.titleView.text = collection[0].displayName
            val startDate = collection[0].getDateText()
            val endDate = (ListHelper.pickItem(collection, 1) as MediaItem).getDateText()
            var period = startDate
            // If both dates read "X", the subtitle is just "X"; if they differ, such as "A" and
            // "B", it becomes "A~B".
            if (startDate != endDate) {
                period = "$startDate~$endDate"
            }
            vh.subTitleView.text = period
        } else if (expandType == 2) {
            // The tag depends on the first item's runtime subtype; any other subtype leaves the
            // subtitle as it was.
            when (val item = collection[0]) {
                is FeaturedImageItem -> {
                    vh.subTitleView.text = item.imageFeatureTag
                }
                is FeaturedVideoItem -> {
                    vh.subTitleView.text = item.videoFeatureTag
                }
            }
        }
        Glide.with(vh.itemView).load(collection[0].path)
            .into(vh.coverView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_time_expand, parent, false)
        return ExpandedViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mediaCollection.size
    }

    inner class ExpandedViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        val coverView = view.findViewById<AppCompatImageView>(R.id.image_cover)!!
        val titleView = view.findViewById<AppCompatTextView>(R.id.tv_title)!!
        val subTitleView = view.findViewById<AppCompatTextView>(R.id.tv_sub_title)!!

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            if (v != null) {
                // The position is the index into mediaCollection, so the listener can look up the
                // tapped group.
                onItemClickListener.onItemClick(v, adapterPosition)
            }
        }
    }
}
