/*
 * A MediaListFragment of DatedItem that sets up the photo grid from fragment arguments and
 * preferences and reports select mode to the rest of the app. onCreate reads the long-click and
 * bottom flags from the arguments. defaultColumnCount and onColumnsChanged read and write the span
 * count in the default preferences. When the bottom flag is set, onSetupExtra wraps the media
 * adapter in a ConcatAdapter. Entering or leaving select mode posts a SelectModeEvent on EventBus
 * and toggles both the search button and the adapter's search flag. Refresh and share preparation
 * launch coroutines on the action view model's scope unless its repository reports that it has
 * media.
 */
package app.photos

import android.os.Bundle
import android.view.View
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.ConcatAdapter
import app.gallery.dialog.MediaListFragment
import app.gallery.dialog.TaggedObserver
import app.gallery.viewmodel.refreshTimeLineCoroutine
import app.gallery.viewmodel.timeLineDetailCoroutine
import app.media.model.DatedItem
import app.display.SharedInstance
import app.events.SelectModeEvent
import app.prefs.PrefsManager
import com.fenvaro.photos.gallery.data.bean.MediaItem
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import videoeditor.trimmer.videoeffects.glitch.R

class PhotosBottomFragment : MediaListFragment<DatedItem>() {

    companion object{

        private const val KEY_PHOTOS_SPAN_COUNT = "key_photos_span_count"

    }

    /**
     * Read from args-photos-contain-bottom; when true, onSetupExtra installs a ConcatAdapter.
     */
    var photosContainBottom = false
    var bottomAdapter: BottomAdapter? = null
    /**
     * Holds the ConcatAdapter set on the recycler view, and stays null unless photosContainBottom
     * is true.
     */
    var gridLayoutManager: ConcatAdapter? = null
    var dragEnabled = true
    var swipeEnabled = true
    private var longClickEnabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // Missing arguments or keys leave long click on and the bottom flag off.
            longClickEnabled = it.getBoolean("args-enabled-long-click", true)
            photosContainBottom = it.getBoolean("args-photos-contain-bottom",false)
        }
    }

    override fun defaultColumnCount(): Int {
        // Zero stands for no stored value or no context; for example, with nothing saved the grid
        // gets 4 columns.
        var count = context?.let {
            PrefsManager.getInstance(it).defaultPrefs.getInt(KEY_PHOTOS_SPAN_COUNT, 0)
        } ?: 0
        if (count == 0) {
            // No stored span count: make sure the shared instance exists and fall back to four columns
            if (SharedInstance.instance == null) {
                SharedInstance.instance = SharedInstance()
            }
            SharedInstance.instance!!
            count = 4
        }
        return count
    }

    override fun supportsSelection() = longClickEnabled

    override fun supportsToolbar(): Boolean {
        return false
    }

    override fun onSetupExtra(rootView: View) {
        if (photosContainBottom) {
            val builder = ConcatAdapter.Config.Builder()
            // Isolated view types keep each child adapter's view type ids from colliding inside
            // the ConcatAdapter.
            builder.setIsolateViewTypes(true)
            gridLayoutManager = ConcatAdapter(builder.build())
            gridLayoutManager?.addAdapter(mediaAdapter)
            recyclerView.adapter = gridLayoutManager
        }
    }

    override fun hideSelectController() {
        super.hideSelectController()
        EventBus.getDefault().post(SelectModeEvent(false))
        setSearchEnabled(true)
    }

    override fun showSelectController() {
        super.showSelectController()
        EventBus.getDefault().post(SelectModeEvent(true))
        setSearchEnabled(false)
    }

    override fun prepareShare(selectedItem: MediaItem?) {
        val viewModel = this.actionViewModel

        // Read before the media check, so the coroutine captures select mode as it was when the
        // call was made.
        val isSelectable = isSelectModeActive()
        // The timeline detail load is skipped when the repository reports it has media.
        if(viewModel.repository.hasMedia()) {
            return
        }
        viewModel.viewModelScope.launch { viewModel.timeLineDetailCoroutine(selectedItem, isSelectable) }
    }

    override fun onColumnsChanged(spanCount: Int) {
        context?.let {
            val editor = PrefsManager.getInstance(it).defaultPrefs.edit()
            editor.putInt(KEY_PHOTOS_SPAN_COUNT, spanCount)
            editor.apply()
        }
    }

    override fun refreshData() {
        val viewModel = this.actionViewModel
        if(viewModel.repository.hasMedia()) {
            return
        }
        viewModel.viewModelScope.launch { viewModel.refreshTimeLineCoroutine(2) }
    }

    private fun setSearchEnabled(enable: Boolean) {
        // The search row is found by its view tag; if it is not attached, only the adapter flag
        // changes.
        val holder = recyclerView.findViewWithTag<View>("SearchViewHolder")
        holder?.let {
            // The !! throws if the tagged row has no btn_search child.
            val button: View = it.findViewById(R.id.btn_search)!!
            button.isEnabled = enable
        }
        mediaAdapter.searchEnabled = enable
    }

    override fun observeData() {
        // Observing with viewLifecycleOwner ties the subscription to the fragment's view rather
        // than to the fragment itself.
        actionViewModel.pendingItems.observe(viewLifecycleOwner, TaggedObserver(this))
    }

    override fun supportsSelectMode(): Boolean {
        return false
    }

    override fun supportsDetail(): Boolean {
        return false
    }

}
