package app.gallery.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.animation.ValueAnimator
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.widget.CheckBox
import androidx.appcompat.widget.PopupMenu
import com.fenvaro.photos.gallery.common.widget.SelectedControllerView
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import android.widget.ProgressBar
import app.detail.CheckedStateListener
import app.detail.DismissClickListener
import app.detail.UpdatePromptClickListener
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.display.NightModeChecker
import app.events.MemoryUpdatedEvent
import app.events.SelectModeEvent
import app.events.SelectSizeChangeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.prefs.PrefsManager
import app.ui.widgets.CenteredDialog
import app.util3.StorageHelper
import callback.MediaOperationCallback
import java.lang.ref.WeakReference
import pin.PinCallback
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.model.DatedItem
import com.fenvaro.photos.gallery.common.widget.FastScrollBar
import kotlin.jvm.internal.Ref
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
abstract class MediaListFragment<T> : Fragment(), View.OnClickListener, ItemClickListener, PinCallback,
    MediaOperationCallback, SelectedControllerView.ActionCallback {
    val actionViewModel: HomeViewModel by activityViewModels()

    val viewModel: HomeViewModel
        get() = actionViewModel

    @JvmField
    val mediaAdapter = MediaGridAdapter()

    @get:JvmName("recyclerView")
    lateinit var recyclerView: RecyclerView

    /** The grid's columns; the fast scroll reads its span count. */
    lateinit var layoutManager: MediaLayoutManager

    /** The fast scroll bar beside the grid: shown while the grid is dragged, slid out 1 s after. */
    private lateinit var scrollBarLayout: FastScrollBar

    val mainHandler = Handler(Looper.getMainLooper())

    /** True while a finger is on the scroll bar. */
    @JvmField
    var isSelectMode = false

    /** True while the grid itself is dragged. */
    @JvmField
    var isSimpleModeFlag = false

    /** The rawY where the finger went down on the scroll bar. */
    var scrollBarAlpha = 0f

    /** From that touch down: the last visible position less a row, and the first fully visible one. */
    var columnPortrait = 0
    var columnLandscape = 0
    var toolbar: Toolbar? = null
    var noPhotosLayout: View? = null

    /** The actions on the selection (delete, share, favourite, more), where the layout has them. */
    var selectedControllerView: SelectedControllerView? = null

    /** The album picked for a copy or move, kept while write access is asked for. */
    private var pickedAlbum: AlbumItem? = null

    /** The select bar's title, where the layout has one. */
    var selectTitleView: TextView? = null
    var selectLayout: View? = null

    /** The select bar's select-all box: selected while every item is. */
    private var selectAllView: View? = null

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

    /** Whether the night theme is on; read when the fragment attaches. */
    @JvmField
    var isDarkTheme = false

    /** The items picked with a tap, in pick order (grids that pick rather than open). */
    @JvmField
    val selectedItems: MutableList<MediaItem> = ArrayList()

    /** Positions of the selected tiles. */
    val selectedIndices: MutableList<Int>
        get() = mediaAdapter.selectedIndices

    /** The items handed to the last trash, delete or move request, kept for its result. */
    @JvmField
    val movedItems: MutableList<MediaItem> = ArrayList()

    /** The batch operations' progress dialog, shown by TaggedObserver's progress kind. */
    lateinit var mDialog: Dialog
    lateinit var mDialogView: View
    lateinit var mProgressbar: ProgressBar
    lateinit var mDialogCount: TextView
    private lateinit var mDialogTitle: TextView
    @JvmField
    var isDialogContentSet = false

    fun galleryViewModel(): HomeViewModel = actionViewModel

    fun mediaAdapter(): MediaGridAdapter = mediaAdapter

    fun getMediaAdapter(): MediaGridAdapter = mediaAdapter

    fun getRecyclerView(): RecyclerView = recyclerView

    fun getScrollBarLayout(): FastScrollBar = scrollBarLayout

    /** The fast scroll bar, whose labels follow the grid's height. */
    fun getScrollHelper(): FastScrollBar = scrollBarLayout

    /** The fast scroll bar, whose year labels follow the grid's list. */
    fun fastScrollHelper(): FastScrollBar = scrollBarLayout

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

    /** The list index of a grid position; a grid with a row before its items shifts it. */
    open fun adjustPosition(i: Int): Int = i

    /** Told each time the grid's list has come in. */
    open fun onDataReady() {}

    /** Told of the item that a tap opens, before the viewer starts: hands it the list. */
    open fun onMediaItemSelected(mediaItem: MediaItem) = prepareShare(mediaItem)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val checker = NightModeChecker.instance ?: NightModeChecker().also {
            val prefs = PrefsManager.getInstance(context)
            it.listener = prefs
            it.mode = prefs.theme
            NightModeChecker.instance = it
        }
        checker.contextRef = WeakReference(context)
        isDarkTheme = checker.isNightMode
    }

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
                it.setNavigationIcon(R.drawable.common_btn_back_black)
                it.setNavigationOnClickListener { activity?.onBackPressed() }
            }
            it.subtitle = subTitle
        }
        selectedControllerView = view.findViewById(R.id.selected_controller_view)
        selectedControllerView?.mCallback = this
        // The select bar (cancel, "N selected", select all) takes the toolbar's place in select mode.
        selectLayout = view.findViewById(R.id.select_layout)
        selectTitleView = view.findViewById(R.id.select_title)
        selectTitleView?.setTextColor(ContextCompat.getColor(view.context, if (isDarkTheme) R.color.dark_select_title_color else R.color.select_title_color))
        view.findViewById<ImageView>(R.id.select_cancel)?.let {
            it.setImageResource(if (isDarkTheme) R.drawable.common_ic_cancel_dark else R.drawable.common_ic_cancel)
            it.setOnClickListener(this)
        }
        view.findViewById<ImageView>(R.id.select_all)?.let {
            selectAllView = it
            it.setImageResource(if (isDarkTheme) R.drawable.gallery3_select_all_dark else R.drawable.gallery3_select_all)
            it.setOnClickListener(this)
        }
        layoutManager = MediaLayoutManager(view.context, defaultColumnCount())
        val layoutManager = layoutManager
        // Headers (every view type but a media tile) take the whole row, as does a row that a
        // subclass's ConcatAdapter puts after the media (onSetupExtra).
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int =
                if (position < mediaAdapter.itemCount && mediaAdapter.getItemViewType(position) == 0) 1 else layoutManager.spanCount
        }
        recyclerView.layoutManager = layoutManager
        // A pinch changes the number of columns; subclasses keep the new count (onColumnsChanged).
        (recyclerView as? ScaleRecyclerView)?.onScaleListener = object : ScaleRecyclerView.ZoomListener {
            override fun onZoomIn() = changeColumns(layoutManager, layoutManager.spanCount - 1)

            override fun onZoomOut() = changeColumns(layoutManager, layoutManager.spanCount + 1)
        }
        mediaAdapter.itemClickListener = this
        mediaAdapter.setSelectEnabled(supportsSelection())
        recyclerView.adapter = mediaAdapter
        scrollBarLayout = view.findViewById(R.id.fast_scroll_bar)!!
        scrollBarLayout.recyclerView = recyclerView
        @Suppress("UNCHECKED_CAST")
        val fastScrollFragment = this as MediaListFragment<DatedItem>
        recyclerView.addOnScrollListener(FastScrollListener(fastScrollFragment))
        scrollBarLayout.scrollbar.setOnTouchListener(FastScrollTouchListener(fastScrollFragment))
        recyclerView.addOnLayoutChangeListener(LayoutChangeListener(this))
        // The grid's own background: an album opened over the albums list hides it (a subclass may set its own).
        view.setBackgroundResource(if (isDarkTheme) R.color.dark_fragment_media_list_bg else R.color.fragment_media_list_bg)
        onSetupExtra(view)
        actionViewModel.progressData.observe(viewLifecycleOwner, TaggedObserver(this))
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

    /** Whether the select bars are shown (the select-mode events of every grid reach every grid). */
    private var selectControllerShown = false

    open fun showSelectController() {
        selectControllerShown = true
        mediaAdapter.setSelectMode(true)
        selectedControllerView?.visibility = View.VISIBLE
        if (supportsToolbar()) {
            toolbar?.visibility = View.GONE
            selectLayout?.visibility = View.VISIBLE
        }
    }

    open fun hideSelectController() {
        selectControllerShown = false
        mediaAdapter.setSelectMode(false)
        selectedControllerView?.visibility = View.GONE
        if (supportsToolbar()) {
            toolbar?.visibility = View.VISIBLE
            selectLayout?.visibility = View.GONE
        }
    }

    /** Whether the selection holds a photo (else only videos, which may also go to Movies). */
    fun hasImageItems(): Boolean = getSelectedItems().any { it is ImageItem }

    /** Whether the selection may be shared from this grid. */
    open fun canShare(): Boolean = true

    /** Whether the selection may be deleted from this grid. */
    open fun canDelete(): Boolean = true

    override fun onDelete() {
        if (canDelete()) deleteSelectedItems()
    }

    override fun edit() {}

    override fun onRename() {}

    /** Shares the selected items with another app. */
    override fun onShare() {
        if (!canShare()) return
        val context = context ?: return
        val uris = ArrayList(getSelectedItems().mapNotNull { it.getShareUri(context) })
        if (uris.isEmpty()) return
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            .setType(if (hasImageItems()) "image/*" else "video/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, null))
    }

    override fun onFavorite(favorite: Boolean) {
        actionViewModel.setFavorite(getSelectedItems(), favorite)
    }

    /** Copy or move to an album, or into the private album. */
    override fun onMore(v: View) {
        val popupMenu = PopupMenu(v.context, v)
        popupMenu.inflate(R.menu.cgallery_menu_grid_more)
        popupMenu.setOnMenuItemClickListener(AlbumMenuItemClickListener(this, v.context, v))
        popupMenu.show()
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

    /** The most items a tap may pick; null for no limit. */
    open fun maxSelectionCount(): Int? = null

    /** Told of each item that a tap picks or drops. */
    open fun onItemSelectionChanged(item: MediaItem, isSelected: Boolean) {}

    /**
     * Picks or drops the item at position; notify tells onItemSelectionChanged. Beyond the most
     * items allowed (of several) nothing more is picked.
     */
    fun setSelectedItem(position: Int, selected: Boolean, notify: Boolean) {
        val item = mediaAdapter.getItem(position) as? MediaItem ?: return
        if (selected) {
            val max = maxSelectionCount()
            if (max != null && max > 1 && selectedItems.size >= max) return
            if (!mediaAdapter.selectedIndices.contains(position)) mediaAdapter.selectedIndices.add(position)
            selectedItems.add(item)
        } else {
            mediaAdapter.selectedIndices.remove(position)
            selectedItems.remove(item)
        }
        mediaAdapter.notifyItemChanged(position)
        if (notify) onItemSelectionChanged(item, selected)
    }

    override fun onItemClick(view: View, position: Int) {
        val item = mediaAdapter.getItem(position)
        if (item is MediaItem && this is app.dialog2.MediaPickerFragment2) {
            // The picker's grid picks rather than opens: a tap picks or drops the item.
            setSelectedItem(position, !mediaAdapter.selectedIndices.contains(position), true)
        } else if (item is MediaItem) {
            onMediaItemSelected(item)
            val args = Bundle(arguments ?: Bundle())
            args.putParcelable("args-items", item)
            args.putBoolean("key-is-from-favorite", isFavoriteMode)
            // Started with no shared-element transition: the viewer shows its top bar at once.
            args.putBoolean("args-contain-share-animator", false)
            isInDetail = true
            startActivity(Intent(requireContext(), GalleryDetailActivity::class.java).putExtra("args", args))
        }
    }

    override fun onResume() {
        super.onResume()
        isInDetail = false
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /** The repository's lists were loaded or changed: the grid asks for its list again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdatedEvent) = refreshData()

    /** The select bar's title counts the selected items; its select-all box shows whether all are. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(event: SelectSizeChangeEvent) {
        selectTitleView?.text = getString(R.string.other_project_music_eq_selected_s, event.size.toString())
        if (mediaAdapter.inSelectMode) {
            selectedControllerView?.updateForItems(getSelectedItems())
            selectAllView?.isSelected = event.size == event.totalSize
        }
    }

    /** Select mode started or ended by this grid's adapter (a long press) shows or hides its bars. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeEvent(event: SelectModeEvent) {
        if (event.inSelectMode == mediaAdapter.inSelectMode && event.inSelectMode != selectControllerShown) {
            if (event.inSelectMode) showSelectController() else hideSelectController()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDialogView = LayoutInflater.from(requireContext()).inflate(R.layout.cgallery_horizontal_progressbar, null)
        mDialogTitle = mDialogView.findViewById(R.id.cgallery_album_dialog_title)!!
        mProgressbar = mDialogView.findViewById(R.id.progress)!!
        mDialogCount = mDialogView.findViewById(R.id.cgallery_deleting_count)!!
        mDialog = CenteredDialog(
            requireContext(),
            if (isDarkTheme) R.style.cgallery_MaterialComponents_MaterialAlertDialogDark else R.style.cgallery_MaterialComponents_MaterialAlertDialog
        )
        mDialog.setCancelable(false)
    }

    /** The progress dialog's title, set to what the next batch operation does. */
    fun getDialogTitleView(): TextView = mDialogTitle

    fun getProgressView(): TextView = mDialogTitle

    /**
     * Asks whether to delete the selected items; its box chooses the recycle bin (checked) or
     * deleting for good.
     */
    fun deleteSelectedItems() {
        val context = context ?: return
        val items = getSelectedItems()
        if (items.isEmpty()) return
        val dialog = CenteredDialog(
            context,
            if (isDarkTheme) R.style.cgallery_MaterialComponents_MaterialAlertDialogDark else R.style.cgallery_MaterialComponents_MaterialAlertDialog
        )
        val view = LayoutInflater.from(context).inflate(R.layout.cgallery_delete_throw_recyclebin_layout, null)
        val box: CheckBox = view.findViewById(R.id.delete_check)!!
        isDeleteConfirmChecked = box.isChecked
        box.setOnCheckedChangeListener(CheckedStateListener(this))
        view.findViewById<View>(R.id.confirm)!!.setOnClickListener(UpdatePromptClickListener(dialog, this, items))
        view.findViewById<View>(R.id.cancel)!!.setOnClickListener(DismissClickListener(dialog, 4))
        dialog.setContentView(view)
        dialog.show()
    }

    fun toUriList(items: List<MediaItem>): List<Uri> = items.mapNotNull { it.getUri() }

    /** Asks the system to move the items into its trash (scoped storage). */
    fun requestTrashPermission(uris: List<Uri>) {
        val activity = activity ?: return
        val request = MediaStore.createTrashRequest(activity.contentResolver, uris, true)
        startIntentSenderForResult(request.intentSender, REQUEST_TRASH, null, 0, 0, 0, null)
    }

    /** Asks the system to delete the items for good (scoped storage). */
    fun requestDeletePermission(uris: List<Uri>, requestCode: Int) {
        val activity = activity ?: return
        val request = MediaStore.createDeleteRequest(activity.contentResolver, uris)
        startIntentSenderForResult(request.intentSender, requestCode, null, 0, 0, 0, null)
    }

    /**
     * The system's answer to a trash, delete or restore request: the handled items leave the
     * repository's lists and the grid reloads.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == REQUEST_COPY || requestCode == REQUEST_MOVE) {
            // The album picked for the selection (AlbumMenuItemClickListener's picker).
            val album = data?.getParcelableExtra<AlbumItem>("key-result-pick-album") ?: return
            val items = getSelectedItems()
            if (requestCode == REQUEST_COPY) {
                actionViewModel.copyTo(album, items)
                hideSelectController()
            } else if (StorageHelper.isScopedStorage()) {
                pickedAlbum = album
                movedItems.clear()
                movedItems.addAll(items)
                val activity = activity ?: return
                val request = MediaStore.createWriteRequest(activity.contentResolver, toUriList(items))
                startIntentSenderForResult(request.intentSender, REQUEST_MOVE_WRITE, null, 0, 0, 0, null)
            } else {
                actionViewModel.moveTo(album, items, this)
            }
            return
        }
        when (requestCode) {
            REQUEST_MOVE_WRITE -> pickedAlbum?.let { actionViewModel.moveTo(it, ArrayList(movedItems), this) }
            REQUEST_TRASH, REQUEST_DELETE, REQUEST_PRIVATE_DELETE -> {
                actionViewModel.removeMediaItems(ArrayList(movedItems))
                movedItems.clear()
                hideSelectController()
                refreshData()
            }
            REQUEST_RESTORE -> {
                // As the viewer's restore: the items come back into the repository's lists.
                val items = getSelectedItems()
                actionViewModel.restoreFromRecycleBin(items)
                actionViewModel.restoreTrashedFeatureItems(items)
                hideSelectController()
                refreshData()
            }
        }
    }

    /** The PIN is set or entered: the selected items go to the private album. */
    override fun onPinVerified() {
        actionViewModel.moveToPrivate(getSelectedItems(), this)
    }

    /**
     * Copies in the private album are made; the originals go: under scoped storage through the
     * system's delete request, otherwise from the repository's lists directly.
     */
    override fun onPrivateMoved(mediaList: List<MediaItem>) {
        movedItems.clear()
        movedItems.addAll(mediaList)
        if (StorageHelper.isScopedStorage()) {
            requestDeletePermission(toUriList(movedItems), REQUEST_PRIVATE_DELETE)
        } else {
            actionViewModel.removeMediaItems(mediaList)
            hideSelectController()
            refreshData()
        }
    }

    override fun onMediaRemoved(toRemove: List<MediaItem>) {
        hideSelectController()
        refreshData()
    }

    override fun onRenamed(item: MediaItem) {
        refreshData()
    }

    override fun onMoved(oldList: List<MediaItem>, newList: List<MediaItem>) {
        hideSelectController()
        refreshData()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.select_cancel -> exitSelectMode()
            R.id.select_all -> if (v.isSelected) clearSelection() else selectAll()
        }
    }

    companion object {
        const val DEFAULT_COLUMNS = 4

        /**
         * Slides the fast scroll bar out to the right and hides it (show false), or shows it in
         * place (show true).
         */
        @JvmStatic
        fun animateSlide(fragment: MediaListFragment<*>, show: Boolean) {
            val bar = fragment.getScrollBarLayout()
            if (show) {
                bar.translationX = 0f
                bar.visibility = View.VISIBLE
                return
            }
            if (bar.visibility != View.VISIBLE) return
            val width = Ref.FloatRef()
            width.element = bar.width.toFloat()
            val animator = ValueAnimator.ofFloat(0f, width.element)
            animator.duration = 300
            animator.addUpdateListener(AnimationUpdateListener(fragment, width))
            animator.start()
        }

        const val REQUEST_COPY = 3
        const val REQUEST_MOVE = 6
        const val REQUEST_MOVE_WRITE = 19
        const val REQUEST_TRASH = 15
        const val REQUEST_DELETE = 16
        const val REQUEST_RESTORE = 17
        const val REQUEST_PRIVATE_DELETE = 18

        private const val MIN_COLUMNS = 2
        private const val MAX_COLUMNS = 6
    }
}

/** The grid's list hands the fast scroll bar its dates. */
fun FastScrollBar.update(items: List<DatedItem>) = setItems(items)
