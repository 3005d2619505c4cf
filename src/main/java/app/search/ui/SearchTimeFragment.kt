/*
 * Shows the media behind one chosen search result in the shared media list, with selection,
 * sharing, deletion and the toolbar all enabled. refreshData passes selectedItem to the view
 * model's clickSearchResultItem in the view model's scope. observeData hands folderAlt updates to
 * a TaggedObserver bound to this fragment.
 */
package app.search.ui

import app.gallery.viewmodel.clickSearchResultItem
import app.gallery.dialog.MediaListFragment
import app.gallery.dialog.TaggedObserver
import app.media.model.SearchResultItem
import androidx.lifecycle.viewModelScope
import com.fenvaro.photos.gallery.data.bean.MediaItem
import kotlinx.coroutines.launch

class SearchTimeFragment : MediaListFragment<MediaItem>() {
    var selectedItem: SearchResultItem? = null

    override fun supportsSelection(): Boolean {
        return true
    }

    override fun canShare(): Boolean {
        return true
    }

    override fun canDelete(): Boolean {
        return true
    }

    override fun supportsToolbar(): Boolean {
        return true
    }

    override fun refreshData() {
        val searchResultItem = this.selectedItem
        // A refresh does nothing until selectedItem has been set.
        if (searchResultItem != null) {
            val viewModel = actionViewModel
            viewModel.viewModelScope.launch { viewModel.clickSearchResultItem(searchResultItem) }
        }
    }

    override fun observeData() {
        actionViewModel.folderAlt.observe(viewLifecycleOwner, TaggedObserver(this))
    }

    companion object {
        const val defaultValue = 0
    }
}
