/*
 * Shows the shared media list as a four-column grid inside the search results, with no toolbar,
 * selection or select mode. Its data comes only from SharedMediaHolder.mediaItems, which it
 * observes for the life of its view, so refreshData does nothing.
 */
package app.search.ui

import android.os.Bundle
import android.view.View
import app.gallery.dialog.MediaListFragment
import app.gallery.dialog.TaggedObserver
import com.fenvaro.photos.gallery.common.widget.ScaleRecyclerView
import com.fenvaro.photos.gallery.data.bean.MediaItem

class SearchMediaGridFragment : MediaListFragment<MediaItem>() {
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = recyclerView
        // Detaches the scale listener when the list is a ScaleRecyclerView, so scale gestures here
        // reach no listener.
        if (recyclerView is ScaleRecyclerView) {
            recyclerView.onScaleListener = null
        }
    }

    override fun initViews() {
        SharedMediaHolder.mediaItems.observe(viewLifecycleOwner, TaggedObserver(this))
    }

    override fun refreshData() {}

    override fun supportsToolbar(): Boolean = false

    override fun defaultColumnCount(): Int = 4

    override fun supportsSelection(): Boolean = false

    override fun supportsSelectMode(): Boolean = false

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
