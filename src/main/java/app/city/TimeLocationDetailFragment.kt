/*
 * Shows the media of one selected time or location group by reusing the media list screen, with
 * toolbar, selection and detail support enabled. It observes the shared timeLocation value that
 * the list screens set before opening it, and refreshData starts a load only when timeLocationItem
 * is set.
 */
package app.city

import androidx.lifecycle.viewModelScope
import app.gallery.dialog.MediaListFragment
import app.gallery.dialog.TaggedObserver
import app.gallery.viewmodel.clickTimeLocationItemCoroutine
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import kotlinx.coroutines.launch

class TimeLocationDetailFragment : MediaListFragment<MediaItem?>() {

    var timeLocationItem: TimeLocationItem? = null

    override fun refreshData() {
        // Only refresh once an item has been selected.
        timeLocationItem?.let { item ->
            viewModel.viewModelScope.launch { viewModel.clickTimeLocationItemCoroutine(item) }
        }
    }

    override fun initViews() {
        viewModel.timeLocation
            .observe(viewLifecycleOwner, TaggedObserver(this))
    }

    override fun supportsToolbar(): Boolean {
        return true
    }

    override fun supportsSelectMode(): Boolean {
        return true
    }

    override fun supportsDetail(): Boolean {
        return true
    }

    override val isFavoriteMode: Boolean
        get() = true

    companion object {
        const val DEFAULT_TYPE: Int = 0
    }
}
