/*
 * Binds a list of SearchResultItem entries into rows that each show an icon, a title and a count.
 * Colours and icons come from the shared night-mode state. Each holder reports taps to the
 * ItemClickListener along with its binding position. The list is held as given and only read, so
 * its size and order decide the rows.
 */
package app.search.ui

import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.detail.ContextRefs
import app.display.NightModeChecker
import app.listener.ItemClickListener
import app.media.model.SearchResultItem
import app.prefs.PrefsManager
import java.lang.ref.WeakReference
import videoeditor.trimmer.videoeffects.glitch.R

class SearchResultAdapter(
    private val searchResults: List<SearchResultItem>,
    itemClickListener: ItemClickListener
) : RecyclerView.Adapter<SearchResultAdapter.ResultViewHolder>() {
    /**
     * Assigned from the constructor in init and read by the holders in onClick.
     */
    private val itemClickListener: ItemClickListener

    inner class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val titleView: AppCompatTextView = itemView.findViewById(R.id.tv_title)!!
        val countView: AppCompatTextView = itemView.findViewById(R.id.tv_count)!!
        val iconView: ImageView = itemView.findViewById(R.id.ic_image)!!

        /**
         * The title and count colour is set once per holder, not on every bind.
         */
        init {
            val context = itemView.context
            // Makes sure NightModeChecker.instance exists, creating it from the saved theme when
            // absent, so the non-null read below holds.
            var current = NightModeChecker.instance

            if (current == null) {
                val checker = NightModeChecker()
                val configPreference = PrefsManager.getInstance(context)
                checker.listener = configPreference
                checker.mode = configPreference.theme
                checker.contextRef = WeakReference(context)
                NightModeChecker.instance = checker
            }
            else {
                current.contextRef = WeakReference(context)
            }
            val isNightMode: Boolean = NightModeChecker.instance!!.isNightMode
            itemView.setOnClickListener(this)

            var color = ContextCompat.getColor(itemView.getContext(), if (isNightMode) R.color.dark_fragment_search_result_title else R.color.fragment_search_result_title)
            titleView.setTextColor(color)
            countView.setTextColor(color)
        }

        override fun onClick(view: View?) {
            if (view != null) {
                // bindingAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
                // removed. The value is passed on unchanged.
                itemClickListener.onItemClick(view, bindingAdapterPosition)
            }
        }
    }

    init {
        this.itemClickListener = itemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        return ResultViewHolder(
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cgallery_item_search_time_result, parent, false)
        )
    }

    /**
     * The icon and the highlighted title are redone on every bind, so a recycled holder never
     * keeps the previous item's content.
     */
    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        val searchResult = searchResults.get(position)
        val context = holder.itemView.getContext()
        var current = NightModeChecker.instance
        if (current == null) {
            val checker = NightModeChecker()
            val configPreference = PrefsManager.getInstance(context)
            checker.listener = configPreference
            checker.mode = configPreference.theme
            checker.contextRef = WeakReference(context)
            NightModeChecker.instance = checker
        }
        else {
            current.contextRef = ContextRefs.newWeakReference(current, context)
        }
        val isNightMode: Boolean = NightModeChecker.instance!!.isNightMode
        // Type 0 and any unknown type show the date icon, type 1 shows the location icon and type
        // 2 shows the text icon.
        when (searchResult.mType) {
            0 -> holder.iconView.setImageResource(if (isNightMode) R.drawable.search_ic_date_dark else R.drawable.search_ic_date)
            1 -> holder.iconView.setImageResource(if (isNightMode) R.drawable.search_ic_location_dark else R.drawable.search_ic_location)
            2 -> holder.iconView.setImageResource(if (isNightMode) R.mipmap.search_ic_text_dark else R.mipmap.search_ic_text)
            else -> holder.iconView.setImageResource(if (isNightMode) R.drawable.search_ic_date_dark else R.drawable.search_ic_date)
        }

        var color = ContextCompat.getColor(holder.itemView.getContext(), R.color.title_blue)

        val title: String? = searchResult.mTitle
        val searchText: String = searchResult.mSearchText
        // Only the first match is highlighted, and it is found ignoring case. For example, title
        // "Paris Trip" with query "trip" colours indexes 6 up to 10, which is the word "Trip".
        var spannableString: SpannableString? = if (title != null) SpannableString(title) else null
        if (title != null) {
            if (!TextUtils.isEmpty(searchText) && title.contains(searchText, true)) {
                spannableString = SpannableString(title)
                // Both ends come from the same case-insensitive indexOf, so the span covers
                // exactly as many characters as the query has.
                spannableString.setSpan(ForegroundColorSpan(color), title.indexOf(searchText, 0, true), title.indexOf(searchText, 0, true) + searchText.length, 33)
            }
        }

        // When the title is null, null is passed and the title view shows no text. When the query
        // is empty or there is no match, the plain title is shown.
        holder.titleView.setText(spannableString as CharSequence?)
        // The count is shown as its decimal text, so 12 becomes "12".
        holder.countView.setText(searchResult.mCount.toString() + "")
    }

    override fun getItemCount(): Int {
        return searchResults.size
    }
}
