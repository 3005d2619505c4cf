package app.gallery.dialog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener
import com.fenvaro.photos.gallery.common.ui.detail.GalleryDetailActivity
import com.fenvaro.photos.gallery.common.ui.media.MediaLayoutManager
import com.fenvaro.photos.gallery.common.widget.ScaleRecyclerView
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.GalleryLiveDataHolder
import videoeditor.trimmer.videoeffects.glitch.R
import viewmodel.HomeViewModel

/**
 * The base of the gallery's media grids (Photos tab, album, recycle bin, private album, search,
 * memories, picker): a toolbar, the grid of the shared HomeViewModel's lists, select mode, and a
 * tap that opens the full-screen viewer on the list. Subclasses say what they support and feed
 * the adapter from the view model.
 */
abstract class MediaListFragment<T> : Fragment(), View.OnClickListener, ItemClickListener {
    val actionViewModel: HomeViewModel by activityViewModels()

    val viewModel: HomeViewModel
        get() = actionViewModel

    val mediaAdapter = MediaGridAdapter()

    lateinit var recyclerView: RecyclerView
    var toolbar: Toolbar? = null
    var noPhotosLayout: View? = null

    var subTitle: String? = null
        set(value) {
            field = value
            toolbar?.subtitle = value
        }

    /** True while the viewer opened from this grid is showing. */
    @JvmField
    var isInDetail = false

    /** Set by the delete dialog's "delete for good" box. */
    @JvmField
    var isDeleteConfirmChecked = false

    open val isFavoriteMode: Boolean
        get() = false

    fun galleryViewModel(): HomeViewModel = actionViewModel

    fun mediaAdapter(): MediaGridAdapter = mediaAdapter

    fun getListAdapter(): MediaGridAdapter = mediaAdapter

    fun noPhotosLayout(): View = noPhotosLayout!!

    open fun getLayoutResId(): Int = R.layout.cgallery_fragment_media_list

    open fun supportsToolbar(): Boolean = true

    open fun supportsSelection(): Boolean = true

    open fun supportsSelectMode(): Boolean = true

    open fun supportsDetail(): Boolean = true

    open fun shouldShowNavIcon(): Boolean = true

    open fun defaultColumnCount(): Int = DEFAULT_COLUMNS

    /** Finds the subclass's own views of the layout. */
    open fun onSetupExtra(rootView: View) {}

    open fun initViews() {}

    open fun observeData() {}

    /** Asks the view model for the list; the observers of observeData bring it in. */
    open fun refreshData() {}

    open fun onColumnsChanged(spanCount: Int) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutResId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recycler_view)!!
        noPhotosLayout = view.findViewById(R.id.cgallery_no_photos_layout)!!
        toolbar = view.findViewById(R.id.toolbar)!!
        toolbar?.let {
            it.visibility = if (supportsToolbar()) View.VISIBLE else View.GONE
            if (shouldShowNavIcon()) {
                it.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
                it.setNavigationOnClickListener { activity?.onBackPressed() }
            }
            it.subtitle = subTitle
        }
        val layoutManager = MediaLayoutManager(view.context, defaultColumnCount())
        // Headers (every view type but a media tile) take the whole row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int =
                if (mediaAdapter.getItemViewType(position) == 0) 1 else layoutManager.spanCount
        }
        recyclerView.layoutManager = layoutManager
        // A pinch changes the number of columns; subclasses keep the new count (onColumnsChanged).
        (recyclerView as? ScaleRecyclerView)?.onScaleListener = object : ScaleRecyclerView.ZoomListener {
            override fun onZoomIn() = changeColumns(layoutManager, layoutManager.spanCount - 1)

            override fun onZoomOut() = changeColumns(layoutManager, layoutManager.spanCount + 1)
        }
        mediaAdapter.itemClickListener = this
        mediaAdapter.setSelectEnabled(supportsSelection() && supportsSelectMode())
        recyclerView.adapter = mediaAdapter
        onSetupExtra(view)
        initViews()
        observeData()
        refreshData()
    }

    private fun changeColumns(layoutManager: GridLayoutManager, spanCount: Int) {
        if (spanCount < MIN_COLUMNS || spanCount > MAX_COLUMNS) {
            return
        }
        layoutManager.spanCount = spanCount
        mediaAdapter.notifyDataSetChanged()
        onColumnsChanged(spanCount)
    }

    fun setTitle(title: CharSequence) {
        toolbar?.title = title
    }

    fun isSelectModeActive(): Boolean = mediaAdapter.inSelectMode

    open fun getSelectedItems(): List<MediaItem> = mediaAdapter.getSelectedItems()

    open fun showSelectController() {
        mediaAdapter.setSelectMode(true)
    }

    open fun hideSelectController() {
        mediaAdapter.setSelectMode(false)
    }

    fun exitSelectMode() = hideSelectController()

    fun selectAll() = mediaAdapter.selectAll()

    fun clearSelection() = mediaAdapter.clearSelection()

    /**
     * Hands the viewer the grid's media and the position of selectedItem (the position to open
     * while selecting goes to countLiveData); a null item republishes the list alone, as when the
     * list changes under an open viewer.
     */
    open fun prepareShare(selectedItem: MediaItem?) {
        val items = mediaAdapter.getCurrentMedia().filterIsInstance<MediaItem>()
        if (selectedItem != null) {
            val index = maxOf(items.indexOf(selectedItem), 0)
            if (isSelectModeActive()) {
                GalleryLiveDataHolder.countLiveData.value = index
            } else {
                GalleryLiveDataHolder.progressLiveData.value = index
            }
        }
        GalleryLiveDataHolder.mediaItemsLiveData.value = items
    }

    override fun onItemClick(view: View, position: Int) {
        val item = mediaAdapter.getItem(position)
        if (item is MediaItem && supportsDetail()) {
            prepareShare(item)
            val args = Bundle(arguments ?: Bundle())
            args.putParcelable("args-items", item)
            args.putBoolean("key-is-from-favorite", isFavoriteMode)
            isInDetail = true
            startActivity(Intent(requireContext(), GalleryDetailActivity::class.java).putExtra("args", args))
        }
    }

    override fun onResume() {
        super.onResume()
        isInDetail = false
    }

    override fun onClick(v: View?) {}

    companion object {
        @JvmField
        val DEFAULT_COLUMNS = 4

        private const val MIN_COLUMNS = 2
        private const val MAX_COLUMNS = 6
    }
}
