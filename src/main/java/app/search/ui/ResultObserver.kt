/*
 * Routes one LiveData Observer to three screens, picking its behaviour from a kind code fixed by
 * whichever public constructor built it. Kind 0 refills the search results and swaps the empty and
 * result layouts. Kind 1 refills the time items and posts a FlagEvent on EventBus. Any other kind
 * treats the value as a theme paired with a download progress and updates one view holder's
 * download widgets. The owner and extra are stored as Any and cast back in onChanged, so each
 * value must match what its kind expects.
 */
package app.search.ui

import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import app.city.TimeLocationAdapter
import app.city.TimeLocationFragment
import app.events.FlagEvent
import app.media.model.SearchResultItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.videoeditor.vo.Theme
import editor.theme.ThemeFragment
import editor2.EditorCallbacks
import org.greenrobot.eventbus.EventBus
import videoeditor.trimmer.videoeffects.glitch.R

/**
 * The constructor is private, so only the typed constructors below can create an instance, and
 * each one pairs a fragment with its own adapter or view holder under one kind.
 */
class ResultObserver private constructor(
    private val kind: Int,
    private val owner: Any,
    private val extra: Any,
) : Observer<Any?> {

    constructor(owner: SearchResultFragment, extra: SearchResultAdapter) : this(0, owner, extra)

    constructor(owner: TimeLocationFragment, extra: TimeLocationAdapter) : this(1, owner, extra)

    constructor(owner: ThemeFragment, extra: ThemeFragment.ThemeAdapter.ThemeViewHolder) : this(2, owner, extra)

    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val b = owner as SearchResultFragment
                val c = extra as SearchResultAdapter
                val list = value as List<SearchResultItem>
                // Clearing and then adding keeps the same list object the adapter was built with,
                // so notifyDataSetChanged sees the new contents.
                b.results.clear()
                b.results.addAll(list)
                c.notifyDataSetChanged()
                val empty = list.isEmpty()
                b.noPhotosLayout.visibility = if (empty) View.VISIBLE else View.GONE
                b.hasResultLayout.visibility = if (!empty) View.VISIBLE else View.GONE
            }
            1 -> {
                val b = owner as TimeLocationFragment
                val c = extra as TimeLocationAdapter
                val list = value as List<TimeLocationItem>
                b.timeItems.clear()
                b.timeItems.addAll(list)
                // The flag is computed after timeItems is replaced, so it joins the new time list
                // with the current location list; for example, an empty update while locationItems
                // is empty posts true.
                EventBus.getDefault().post(FlagEvent(b.timeItems.isEmpty() && b.locationItems.isEmpty()))
                // An empty list hides the time layout; the adapter is notified either way.
                if (list.isEmpty()) {
                    b.timeLayout.visibility = View.GONE
                    c.notifyDataSetChanged()
                } else {
                    b.timeLayout.visibility = View.VISIBLE
                    c.notifyDataSetChanged()
                }
            }
            else -> {
                val b = owner as ThemeFragment
                val c = extra as ThemeFragment.ThemeAdapter.ThemeViewHolder
                val pair = value as Pair<Theme, Int?>
                val progress = pair.second!!
                // Negative progress means the download failed: a toast is shown, the adapter's
                // selection goes back to the fragment's current theme, and the row returns to its
                // downloadable state.
                if (progress < 0) {
                    Toast.makeText(b.requireContext(), R.string.base_download_failed, Toast.LENGTH_SHORT).show()
                    b.themeAdapter.setSelectedTheme(b.selectedTheme)
                    c.binding.downloadLayout.isEnabled = true
                    c.binding.downloadImageView.visibility = View.VISIBLE
                    c.binding.downloadProgressTextView.visibility = View.GONE
                    c.binding.downloadProgressBar.visibility = View.GONE
                    c.binding.downloadBgView.visibility = View.GONE
                } else if (progress == Int.MAX_VALUE) {
                    b.selectedTheme = pair.first
                    val activity = b.activity
                    if (activity is EditorCallbacks) {
                        (activity as EditorCallbacks).onThemeSelected(pair.first)
                    }
                    c.binding.downloadLayout.isEnabled = true
                    c.binding.downloadImageView.visibility = View.GONE
                    c.binding.downloadProgressTextView.visibility = View.GONE
                    c.binding.downloadProgressBar.visibility = View.GONE
                    c.binding.downloadBgView.visibility = View.GONE
                } else {
                    // Any other value is a percentage in progress, shown as text and on the bar
                    // while the button is disabled; for example, 42 shows "42%" and sets the bar
                    // to 42.
                    c.binding.downloadLayout.isEnabled = false
                    c.binding.downloadImageView.visibility = View.GONE
                    c.binding.downloadProgressTextView.visibility = View.VISIBLE
                    c.binding.downloadProgressBar.visibility = View.VISIBLE
                    c.binding.downloadBgView.visibility = View.VISIBLE
                    c.binding.downloadProgressTextView.text = "${pair.second}%"
                    c.binding.downloadProgressBar.progress = pair.second!!
                }
            }
        }
    }
}
