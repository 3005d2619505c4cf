package app.dialog2

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import app.gallery.dialog.MediaListFragment
import app.gallery.dialog.MediaListObserver
import app.gallery.viewmodel.CGalleryPickerViewModel
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.browse.GalleryFragment
import app.gallery.viewmodel.albumChildrenCoroutine
import app.gallery.viewmodel.selectListCoroutine
import kotlinx.coroutines.launch

/**
 * Lists the media of one album, or the general selection list when no album is given. Selection
 * changes are reported through PickerCallback.
 */
class MediaPickerFragment2 : MediaListFragment<MediaItem>() {

    private var mediaType: Int = 0
    private var album: AlbumItem? = null
    var callback: PickerCallback? = null
    private var maxSelectCount: Int? = null

    // ViewModel shared with the hosting activity
    private val viewModelDelegate = activityViewModels<CGalleryPickerViewModel>()

    override fun supportsToolbar(): Boolean = false

    override fun supportsSelectMode(): Boolean = false

    override fun supportsDetail(): Boolean = false

    /**
     * With a max count, selection is supported only when it is above 1. Without one, selection is
     * supported unless this is a GalleryFragment.
     */
    override fun supportsSelection(): Boolean = maxSelectCount?.let { it > 1 } ?: ((this as Any) !is GalleryFragment)

    override fun showSelectController() {
        // No-op for this picker fragment
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment
        // If the checked object does not implement PickerCallback, callback stays null and
        // selection changes go unreported.
        if (parent is PickerCallback) {
            callback = parent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // Each key is read only if present. Missing keys keep the defaults: mediaType 0, album
            // null and maxSelectCount null.
            if (args.containsKey("media_type")) {
                mediaType = args.getInt("media_type", 0)
            }
            if (args.containsKey("album")) {
                album = args.getParcelable("album")
            }
            if (args.containsKey("max_select_count")) {
                maxSelectCount = args.getInt("max_select_count")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mediaAdapter.setSelectEnabled(true)
    }

    override fun initViews() {
        getViewModel().mediaListData.observe(viewLifecycleOwner, MediaListObserver(this))
    }

    override fun refreshData() {
        val curAlbum = album
        if (curAlbum != null) {
            getViewModel().let { vm ->
                val type = mediaType
                // While a load is in progress, refresh does nothing instead of starting a second
                // load. The coroutine runs in the ViewModel's scope, not this fragment's.
                if (!vm.repository.hasMedia()) {
                    vm.viewModelScope.launch {
                        vm.albumChildrenCoroutine(curAlbum, type)
                    }
                }
            }
        } else {
            getViewModel().let { vm ->
                val type = mediaType
                if (!vm.repository.hasMedia()) {
                    vm.viewModelScope.launch {
                        vm.selectListCoroutine(type)
                    }
                }
            }
        }
    }

    fun getViewModel(): CGalleryPickerViewModel {
        return viewModelDelegate.value
    }

    override fun maxSelectionCount(): Int? {
        return maxSelectCount
    }

    override fun onItemSelectionChanged(item: MediaItem, isSelected: Boolean) {
        if (isSelected) {
            callback?.onItemSelected(item)
        } else {
            callback?.onItemDeselected(item)
        }
    }

    override fun getSelectedItems(): List<MediaItem> {
        return selectedItems
    }

    fun removeItem(item: MediaItem) {
        // When W0() returns null, neither the list selection nor selectedItems changes.
        if (activity != null) {
            val list = getViewModel().mediaListData.value
            val pos = list?.indexOf(item) ?: -1
            // The item is unchecked only if it is still in the current media data. It is removed
            // from selectedItems either way.
            if (pos >= 0) {
                setSelectedItem(pos, false, false)
            }
            selectedItems.remove(item)
        }
    }

    companion object {
        const val initialLimit = 0
    }
}
