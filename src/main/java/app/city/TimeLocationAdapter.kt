/*
 * Binds a list of time or location groups to RecyclerView rows, each showing a cover image, a
 * title and the group's item count. Each row holder is colored once at creation from the shared
 * night-mode state, so binding only fills in content. Clicks go out through the listener with the
 * row's adapter position, and the caller maps that position back to its own list.
 */
package app.city

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import compat.ColorUtils
import app.display.NightModeChecker
import app.listener.ItemClickListener
import app.prefs.PrefsManager
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import java.lang.ref.WeakReference
import videoeditor.trimmer.videoeffects.glitch.R

/**
 * The list is held by reference, not copied, so the adapter reads its current contents on each
 * count and bind.
 */
class TimeLocationAdapter(
    val items: MutableList<TimeLocationItem>,
    val listener: ItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class ItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val coverImage: ImageView = itemView.findViewById(R.id.img_cover)!!
        val titleView: AppCompatTextView = itemView.findViewById(R.id.tv_title)!!
        val subtitleView: AppCompatTextView = itemView.findViewById(R.id.tv_subtitle)!!

        init {
            itemView.setOnClickListener(this)
            val context = subtitleView.context
            // Resolve the night-mode state used to pick the title/subtitle colors.
            val checker = NightModeChecker.instance
            // If no shared checker exists yet, one is built from the preferences' theme and
            // published as the singleton; otherwise only its context is repointed, held weakly, to
            // this view's context.
            if (checker == null) {
                val nightModeChecker = NightModeChecker()
                val prefsManager = PrefsManager.getInstance(context)
                nightModeChecker.listener = prefsManager
                nightModeChecker.mode = prefsManager.theme
                nightModeChecker.context = WeakReference(context)
                NightModeChecker.instance = nightModeChecker
            } else {
                checker.context = WeakReference(context)
            }
            // Colors are applied here once per holder, not in onBindViewHolder, so a recycled
            // holder keeps the colors chosen when it was created.
            val isNightMode = NightModeChecker.instance!!.isNightMode
            titleView.setTextColor(
                ColorUtils.getColor(
                    titleView.context,
                    if (isNightMode) R.color.dark_search_text_subtitle else R.color.search_text_title
                )
            )
            subtitleView.setTextColor(
                ColorUtils.getColor(
                    subtitleView.context,
                    if (isNightMode) R.color.dark_time_location_more_text else R.color.time_location_more_text
                )
            )
        }

        override fun onClick(v: View?) {
            // adapterPosition is RecyclerView.NO_POSITION (-1) when the holder is no longer bound
            // to an item, so listeners must range-check it, as the fragments' listeners do.
            v?.let {
                // Forward the click to the listener.
                listener.onItemClick(it, adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.cgallery_item_search_time, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // position indexes items directly; the cast below holds because onCreateViewHolder only
        // creates ItemViewHolder.
        val item = items[position]
        // Only load a cover when the bucket has items.
        (holder as ItemViewHolder).apply {
            if (item.count != 0) {
                Glide.with(holder.itemView)
                    .load(item.cover?.getLoadModel())
                    .centerCrop()
                    .into(coverImage)
            } else {
                // An empty group cancels any pending Glide request and drops the drawable, so a
                // recycled row does not keep the previous group's cover.
                Glide.with(holder.itemView).clear(coverImage)
                coverImage.setImageDrawable(null)
            }
            titleView.text = item.title
            subtitleView.text = item.count.toString()
        }
    }

}
