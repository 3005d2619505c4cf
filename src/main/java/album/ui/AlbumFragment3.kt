/*
 * Shows the albums from the activity-shared HomeViewModel in a grid and opens a tapped album as a
 * child AlbumFragment. If an interstitial is shown first, the open waits until onResume. A select
 * mode with a top bar and a bottom SelectedControllerView drives select-all, delete and rename
 * dialogs, while a progress dialog built in onCreate is left for batch work. onAttach must set
 * darkMode before onCreate and onViewCreated read it. onCreate must build the adapter before
 * onViewCreated binds it and restores saved selection into it. EventBus events carry activity
 * results, memory updates and selection counts back into this fragment.
 */
package album.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.detail.CheckedStateListener
import app.detail.ContextRefs
import app.detail.DialogConfirmListener
import app.detail.DismissClickListener
import app.detail.RenameClearListener
import device.DeviceChecker
import app.dialog2.DialogRunnable
import app.display.NightModeChecker
import app.events.HomeActivityResultEvent
import app.events.MemoryUpdatedEvent
import app.events.SelectSizeChangeEvent
import app.gallery.album.AlbumAdapter
import app.gallery.dialog.ActivityClickListener
import app.listener.ItemClickListener
import app.listener.ItemLongClickListener
import viewmodel.HomeViewModel
import gift.GiftSwitchHelper
import gift.GiftUtils
import app.prefs.PrefsManager
import app.ui.widgets.CenteredDialog
import app.ui.widgets.GridSpacingDecoration
import util.FragmentUtils
import com.fenvaro.photos.gallery.common.widget.SelectedControllerView
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import net.fenvaro.android.xmlparser.ads.AdsHelper
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import videoeditor.trimmer.videoeffects.glitch.R
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Implementing SelectedControllerView.ActionCallback routes the bottom controller's actions here
 * once onViewCreated assigns mCallback. Only delete and rename do anything; share, favorite, more
 * and edit are empty.
 */
class AlbumFragment3 : Fragment(), SelectedControllerView.ActionCallback, View.OnClickListener {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    private var toolbar: Toolbar? = null
    private lateinit var selectLayout: RelativeLayout
    private lateinit var selectAllBtn: AppCompatImageView
    private lateinit var selectTitle: AppCompatTextView
    /**
     * activityViewModels gives the same HomeViewModel instance to every fragment of the host
     * activity, so refreshes and progress updates are shared with them.
     */
    val viewModel: HomeViewModel by activityViewModels()

    /**
     * These lateinit dialog fields are assigned in onCreate, so reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mDialog: Dialog
    lateinit var mDialogView: View
    lateinit var mProgressbar: ProgressBar
    lateinit var mDialogCount: TextView
    lateinit var mDialogTitle: TextView
    @JvmField
    var mDialogInitialized = false
    private var loading = false

    /**
     * Read from the "key-is-simple-mode" argument. It picks span 7, the recycle-bin delete layout,
     * and is passed on to AlbumFragment.
     */
    private var simpleMode = false

    /**
     * Set in onAttach from the shared NightModeChecker, before onCreate and onViewCreated pick
     * themed styles, colors and drawables with it.
     */
    private var darkMode = false

    @JvmField
    var selectedController: SelectedControllerView? = null

    /**
     * Built once in onCreate on mAlbumList. Its selectMode flag steers the click, long-click and
     * Back handlers, and its selectedIndices list holds the selection.
     */
    lateinit var mAlbumAdapter: AlbumAdapter
    /**
     * Passed to refreshOtherAlbum on every reload. The grid's own column count is set separately
     * in onViewCreated as 3 or 6.
     */
    private var spanCount = 5

    /**
     * The adapter is built on this same list instance, so adapter positions index it directly in
     * the item-click handler.
     */
    @JvmField
    val mAlbumList: MutableList<AlbumItem> = ArrayList()
    /** The new name typed into the rename dialog. */
    @JvmField
    var mAlbumName: String? = null

    /** The album's media whose write access was asked for. */
    @JvmField
    val mediaItems: MutableList<MediaItem> = ArrayList()

    /**
     * Written on each non-select tap and read in onResume when pendingAlbumOpen is set. It is
     * never cleared, so it holds the last tapped album.
     */
    private var pendingAlbumItem: AlbumItem? = null
    private var pendingAlbumOpen = false
    private var giftSwitch: GiftSwitchView? = null

    /**
     * Starts true. In simple mode onDelete overwrites it with the checkbox's initial state, and
     * the CheckedStateListener it installs is given this fragment.
     */
    @JvmField
    var deleteChecked = true

    /**
     * Acts only if the adapter already reports select mode after the long press; it then shows the
     * bottom controller and the top select bar and pushes the current count.
     */
    private val itemLongClickListener: ItemLongClickListener = object : ItemLongClickListener {
        override fun onItemLongClick(view: View?, position: Int) {
            if (mAlbumAdapter.selectMode) {
                selectedController?.visibility = View.VISIBLE
                selectLayout.visibility = View.VISIBLE
                updateSelectedCount()
            }
        }
    }

    /**
     * In select mode a click only refreshes the count; the adapter tracks the selection itself.
     * Outside select mode, position indexes mAlbumList to pick the album to open.
     */
    private val itemClickListener: ItemClickListener = object : ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            if (mAlbumAdapter.selectMode) {
                updateSelectedCount()
            } else {
                // Position must lie inside mAlbumList, or this throws IndexOutOfBoundsException.
                val item = mAlbumList[position]
                pendingAlbumItem = item

                // With no activity attached, nothing opens, although pendingAlbumItem has already
                // been replaced.
                activity?.let {
                    // When an interstitial is shown, the album is opened in onResume instead
                    pendingAlbumOpen =
                        AdsHelper.getInstance().showInterstitialAd(it, null)
                    if (!pendingAlbumOpen) {
                        openAlbum(item)
                    }
                }
            }
        }

    }

    /**
     * NightModeChecker.instance is shared. The first attach creates it wired to the prefs and
     * their theme; later attaches only swap in a weak reference to the new context. prefs!! throws
     * if PrefsManager returns null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Create or refresh the shared night-mode checker, then read the theme from it
        val checker = NightModeChecker.instance
        if (checker == null) {
            val newChecker = NightModeChecker()
            val prefs = PrefsManager.getInstance(context)
            newChecker.listener = prefs
            newChecker.mode = prefs!!.theme
            newChecker.contextRef = WeakReference(context)
            NightModeChecker.instance = newChecker
        } else {
            checker.contextRef = ContextRefs.newWeakReference(checker, context)
        }
        darkMode = NightModeChecker.instance!!.isNightMode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts from onCreate to onDestroy, which spans the view's life rather than
        // matching it.
        EventBus.getDefault().register(this)

        // Bound to this fragment's lifecycle. In select mode Back only leaves select mode.
        // Otherwise the callback turns itself off so activity.onBackPressed passes to the next
        // handler instead of re-entering here, then turns back on to catch the next Back.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (mAlbumAdapter.selectMode) {
                    exitSelectMode()
                } else {
                    isEnabled = false
                    activity?.onBackPressed()
                    isEnabled = true
                }
            }

        })

        // Created per fragment instance rather than per view, so the adapter and its selection
        // list exist before onViewCreated restores saved indices into them.
        mAlbumAdapter = AlbumAdapter(mAlbumList, itemClickListener, 0)
        mAlbumAdapter.longClickListener = itemLongClickListener

        simpleMode = arguments?.getBoolean("key-is-simple-mode") ?: false

        val intentAction =
            arguments?.getString("args-intent-action")
        // The first matching branch wins: an intent action of
        // "cgallery.intent.action.Go2MainNoPri" gives 9 even when simpleMode is true, and simple
        // mode without those actions gives 7.
        spanCount =
            if (intentAction == "cgallery.intent.action.Go2MainNoPri" || intentAction == "cgallery.intent.action.Go2DetailNoPri") {
                9
            } else if (simpleMode) {
                7
            } else {
                5
            }

        // The progress dialog is built once here with a themed builder and the inflated progress
        // layout; it is not shown here.
        val builder = MaterialAlertDialogBuilder(requireContext(), if (darkMode) R.style.cgallery_MaterialComponents_MaterialAlertDialogDark else R.style.cgallery_MaterialComponents_MaterialAlertDialog)
        builder.setCancelable(false)
        mDialogView =
            LayoutInflater.from(context).inflate(R.layout.cgallery_horizontal_progressbar, null)
        mDialogView.setBackgroundResource(if (darkMode) R.color.dark_dialog_bg else R.color.dialog_bg)
        mProgressbar = mDialogView.findViewById(R.id.progress)!!
        mDialogCount = mDialogView.findViewById(R.id.cgallery_deleting_count)!!
        mDialogTitle = mDialogView.findViewById(R.id.cgallery_album_dialog_title)!!
        var textColor =
            ContextCompat.getColor(mDialogView.context, if (darkMode) R.color.dark_dialog_message else R.color.dialog_message)
        mDialogTitle.setTextColor(textColor)
        mDialogCount.setTextColor(textColor)
        mDialog = builder.create()
        mDialog.window?.let {
            val params: WindowManager.LayoutParams = it.attributes
            // Width is 90% of the display's shorter side and height 40% of the longer, taken from
            // system metrics. A 1080x2400 display gives width 972 and height 960.
            params.width =
                (Resources.getSystem().displayMetrics.heightPixels.coerceAtMost(Resources.getSystem().displayMetrics.widthPixels) * 0.9).toInt()
            params.height =
                (Resources.getSystem().displayMetrics.heightPixels.coerceAtLeast(Resources.getSystem().displayMetrics.widthPixels) * 0.4).toInt()
            it.attributes = params
        }
        // With setCancelable(false) as well, the user cannot close the mDialog. Only an update with
        // show off dismisses it.
        mDialog.setCanceledOnTouchOutside(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_more_album, container, false)
        view.setBackgroundResource(if (darkMode) R.color.dark_fragment_more_album_bg else R.color.fragment_more_album_bg)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The flag is cleared before opening so a later resume does not open the album again.
     * openAlbum still refuses if select mode was entered in between.
     */
    override fun onResume() {
        super.onResume()
        if (pendingAlbumOpen) {
            pendingAlbumOpen = false
            if (pendingAlbumItem != null) {
                openAlbum(pendingAlbumItem!!)
            }
        }
    }

    /**
     * Keys carry the class's simple name as prefix. The count and index list are written only when
     * something is selected, and onViewCreated reads the same keys back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (mAlbumAdapter.selectMode) {
            val clazz = AlbumFragment3::class.java.simpleName
            outState.putBoolean(clazz + "key-in-select-mode", true)
            val indices: List<Int> = mAlbumAdapter.selectedIndices
            if (indices.isNotEmpty()) {
                outState.putInt(clazz + "key-select-count", indices.size)
                val data = ArrayList<Int>()
                data.addAll(indices)
                outState.putIntegerArrayList(clazz + "key-select-indices", data)
            }
            outState.putBoolean(clazz + "key-select-all", selectAllBtn.isSelected)
        }
    }

    /**
     * Items whose getUri returns null are skipped, so the result keeps input order but can be
     * shorter; an empty input gives an empty list.
     */
    fun toMediaIdList(list: List<MediaItem>): List<Uri> {
        val mediaIdList = ArrayList<Uri>()
        for (mediaItem in list) {
            mediaItem.getUri()?.let { mediaIdList.add(it) }
        }
        return mediaIdList
    }

    /** After a batch operation: leave select mode and reload the albums. */
    fun onProgressFinished() {
        exitSelectMode()
        viewModel.refreshOtherAlbum(spanCount)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigning mCallback here is what routes onDelete and onRename from the controller to
        // this fragment.
        selectedController = view.findViewById(R.id.selected_controller_view)!!
        selectedController?.setSingleItemMode(true)
        selectedController?.mCallback = this
        selectLayout = view.findViewById(R.id.select_layout)!!
        selectAllBtn = view.findViewById(R.id.select_all)!!
        selectAllBtn.setOnClickListener(this)
        selectAllBtn.setImageResource(if (darkMode) R.drawable.gallery3_select_all_dark else R.drawable.gallery3_select_all)
        selectTitle = view.findViewById(R.id.select_title)!!
        selectTitle.setTextColor(
            ContextCompat.getColor(
                view.context,
                if (darkMode) R.color.dark_select_controll_txt_default else R.color.select_controll_txt_default
            )
        )
        toolbar = view.findViewById(R.id.album_toolbar)!!
        toolbar?.setVisibility(View.VISIBLE)
        val bgRes = if (darkMode) R.color.dark_toolbar_color else R.color.toolbar_color
        toolbar?.setBackgroundResource(bgRes)
        toolbar?.setNavigationIcon(if (darkMode) R.drawable.common_btn_back_black_dark else R.drawable.common_btn_back_black)
        selectLayout.setBackgroundResource(bgRes)
        selectLayout.setOnClickListener(this)

        // The gift view is shown and bound only when DeviceChecker allows it and the user is not
        // premium; otherwise giftSwitch stays null.
        if (DeviceChecker.isAllowed()) {
            if (!GiftUtils.isPremium()) {
                giftSwitch = view.findViewById(R.id.ic_gift_cover)!!
                giftSwitch?.setVisibility(View.VISIBLE)
                GiftUtils.bindGiftView(activity, giftSwitch)
                giftSwitch?.let { GiftSwitchHelper.setup(it) }
            }
        }
        toolbar!!.setNavigationOnClickListener(ActivityClickListener(this))

        val recyclerView: RecyclerView = view.findViewById(R.id.cgallery_album_recycler_view)!!
        recyclerView.setAdapter(mAlbumAdapter)
        val orientation = view.context.resources.configuration.orientation
        // Columns depend only on orientation, 6 in landscape and 3 in portrait, independent of
        // spanCount.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.setLayoutManager(GridLayoutManager(view.context, 6))
        } else {
            recyclerView.setLayoutManager(GridLayoutManager(view.context, 3))
        }
        recyclerView.addItemDecoration(
            GridSpacingDecoration(
                this.requireContext(),
                R.dimen.cgallery_album_magin_size,
                R.dimen.cgallery_album_magin_top,
                R.dimen.cgallery_album_magin_bottom
            )
        )
        // Turning off change animations makes item-change updates, such as selection redraws after
        // notifyDataSetChanged, rebind in place without the cross-fade.
        val itemAnimator = recyclerView.getItemAnimator()
        if (itemAnimator is SimpleItemAnimator) {
            itemAnimator.supportsChangeAnimations = false
        }

        val mCancelBtn: AppCompatImageView = view.findViewById(R.id.select_cancel)!!
        mCancelBtn.setOnClickListener(this)
        mCancelBtn.setImageResource(if (darkMode) R.drawable.common_ic_cancel_dark else R.drawable.common_ic_cancel)

        // Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
        // and are attached anew with each view. The refresh call that follows starts the first
        // load.
        viewModel.otherAlbums.observe(viewLifecycleOwner, AlbumObserver(this, 0))
        viewModel.progressData.observe(viewLifecycleOwner, AlbumObserver(this, 1))
        viewModel.refreshOtherAlbum(spanCount)

        val tv_title: AppCompatTextView = view.findViewById(R.id.tv_title)!!
        tv_title.setTextColor(
            ContextCompat.getColor(
                tv_title.context,
                if (darkMode) R.color.dark_fragment_media_title else R.color.fragment_media_title
            )
        )

        // Saved indices are appended to the adapter's own list before select mode is turned on.
        // The count and title come from the saved count, which is 0 if nothing was selected. For
        // example, saved indices [0, 2, 5] give count 3 and a title showing 3.
        if (savedInstanceState != null) {
            val clazz = AlbumFragment3::class.java.simpleName
            val selectMode = savedInstanceState.getBoolean(clazz + "key-in-select-mode", false)
            if (selectMode) {
                val selectCount = savedInstanceState.getInt(clazz + "key-select-count", 0)
                if (selectCount > 0) {
                    val indices: List<Int>? =
                        savedInstanceState.getIntegerArrayList(clazz + "key-select-indices")
                    if (indices != null) {
                        val indicesInner: MutableList<Int> = mAlbumAdapter.selectedIndices
                        for (index in indices) {
                            indicesInner.add(index)
                        }
                    }
                }
                mAlbumAdapter.setSelectMode(true)
                selectedController?.updateForCount(selectCount)
                selectedController?.post(DialogRunnable(this, selectCount))
                selectLayout.visibility = View.VISIBLE
                updateSelectTitle(selectCount)
                selectAllBtn.isSelected = savedInstanceState.getBoolean(clazz + "key-select-all", false)
            }
        }
    }

    /**
     * Share, favorite and more are not handled by this fragment.
     */
    override fun onShare() {
    }

    override fun onFavorite(isFavorite: Boolean) {
    }

    override fun onMore(v: View) {
    }

    /**
     * Without a context nothing is shown. Simple mode uses the recycle-bin layout with a checkbox;
     * otherwise the plain delete layout is used. Confirm goes to DialogConfirmListener with this
     * fragment, and cancel only dismisses.
     */
    override fun onDelete() {
        val context: Context? = context
        if (context != null) {
            val dialog = CenteredDialog(context, if (darkMode) R.style.cgallery_MaterialComponents_MaterialAlertDialogDark else R.style.cgallery_MaterialComponents_MaterialAlertDialog)
            var view: View? = null
            var title: TextView? = null
            var textColor = ContextCompat.getColor(context, if (darkMode) R.color.dark_dialog_delete_title else R.color.dialog_delete_title)
            if (simpleMode) {
                view = LayoutInflater.from(this.context).inflate(R.layout.cgallery_delete_throw_recyclebin_layout, null)
                val box: CheckBox = view.findViewById(R.id.delete_check)!!
                // deleteChecked is synced to the checkbox's initial state before the change
                // listener is attached.
                deleteChecked = box.isChecked
                box.setOnCheckedChangeListener(CheckedStateListener(this))
                title = view.findViewById(R.id.delete_title)!!
                val tips: TextView = view.findViewById(R.id.delete_detail)!!
                tips.setTextColor(textColor)
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_layout, null)
                title = view.findViewById(R.id.title)!!
                // This inner textColor only colors the content text; the title still gets the
                // outer delete-title color below.
                var textColor = ContextCompat.getColor(context, if (darkMode) R.color.dark_dialog_delete_content_text else R.color.dialog_delete_content_text)
                val contentView: TextView = view.findViewById(R.id.content)!!
                contentView.setTextColor(textColor)
            }
            title?.setTextColor(textColor)
            val confirm: TextView = view!!.findViewById(R.id.confirm)!!
            confirm.setOnClickListener(DialogConfirmListener(dialog, this))
            val cancel: View = view.findViewById(R.id.cancel)!!
            cancel.setOnClickListener(DismissClickListener(dialog, 11))
            view.setBackgroundResource(if (darkMode) R.drawable.dark_dialog_delete_bg else R.drawable.dialog_delete_bg)
            dialog.setContentView(view)
            dialog.show()
            // Remove the window's default background
            dialog.window?.decorView?.setBackgroundResource(0)
        }
    }

    /**
     * Activity results the host posts on the bus are fed into this fragment's onActivityResult
     * handling.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityResultEvent(event: HomeActivityResultEvent) {
        val requestCode = event.requestCode
        val resultCode = event.resultCode
        val data = event.data
        onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Any memory update reloads the albums with the current spanCount.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdatedEvent) {
        viewModel.refreshOtherAlbum(spanCount)
    }

    /**
     * Outside select mode the event is ignored. The select-all button is marked selected only when
     * every item is selected: 4 of 4 marks it, 3 of 4 does not.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChange(event: SelectSizeChangeEvent) {
        if (mAlbumAdapter.selectMode) {
            val selected = event.size
            val total = event.totalSize
            updateSelectTitle(selected)
            selectAllBtn.isSelected = selected == total
        }
    }

    /**
     * Clicks on selectLayout itself match neither id and do nothing.
     */
    override fun onClick(v: View?) {
        val id = v?.getId()
        if (id == R.id.select_cancel) {
            exitSelectMode()
        } else if (id == R.id.select_all) {
            // Select-all toggles. If the button shows all selected, the selection is cleared;
            // otherwise it is refilled with every position. Either way the posted
            // SelectSizeChangeEvent reaches onSelectSizeChange, which updates the title and button
            // state.
            if (selectAllBtn.isSelected) {
                mAlbumAdapter.selectedIndices.clear()
                mAlbumAdapter.notifyDataSetChanged()
                EventBus.getDefault().post(SelectSizeChangeEvent(mAlbumAdapter.selectedIndices.size,
                    mAlbumAdapter.itemCount
                ))
            } else {
                mAlbumAdapter.selectedIndices.clear()
                // This fills indices 0 until itemCount. For example, 4 mAlbumList give 0, 1, 2 and 3.
                for (index in 0 until mAlbumAdapter.itemCount) {
                    mAlbumAdapter.selectedIndices.add(index)
                }
                mAlbumAdapter.notifyDataSetChanged()
                EventBus.getDefault().post(SelectSizeChangeEvent(mAlbumAdapter.selectedIndices.size,
                    mAlbumAdapter.itemCount
                ))
            }
            // The bottom controller's count is taken from the adapter's list after the change.
            updateSelectedCount()
        }
    }

    /**
     * Called from Back, the cancel button, matching activity results and onProgressFinished. It
     * hides both select bars after telling the adapter to leave select mode.
     */
    private fun exitSelectMode() {
        mAlbumAdapter.setSelectMode(false)
        selectedController?.visibility = View.GONE
        selectLayout.visibility = View.GONE
    }

    /**
     * The guard stops both a tap and a deferred open from onResume while select mode is on. The
     * new AlbumFragment gets this fragment's arguments and is added to child_fragment_container
     * with AlbumFragment's simple name as its tag.
     */
    private fun openAlbum(item: AlbumItem) {
        if (mAlbumAdapter.selectMode) return

        val fragment =
            AlbumFragment.newInstance(
                arguments,
                item,
                simpleMode
            )
        val a = activity
        if (a != null) {
            // The cast throws ClassCastException if the host activity is not an AppCompatActivity.
            FragmentUtils.addFragment(
                a as AppCompatActivity,
                fragment,
                R.id.child_fragment_container,
                AlbumFragment::class.simpleName
            )
        }
    }

    /**
     * The count comes from the adapter's selectedIndices, not from any event.
     */
    private fun updateSelectedCount() {
        val selected = mAlbumAdapter.selectedIndices.size
        selectedController?.updateForCount(selected)
    }

    /**
     * The count is passed as text into the format string.
     */
    private fun updateSelectTitle(count: Int) {
        selectTitle.text = getString(R.string.other_project_music_eq_selected_s, count.toString())
    }

    /**
     * Only RESULT_OK is handled. Request code 2185 runs the rename only if mAlbumName and a
     * non-empty mediaItems were filled before the request; 2184 and 2192 leave select mode; any
     * other code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2185) {
                if (mAlbumName != null && !mediaItems.isEmpty()) {
                    viewModel.renameAlbumAfterAndroidR(mAlbumName!!,
                        mediaItems
                    )
                }
            } else if (requestCode == 2184 || requestCode == 2192) {
                exitSelectMode()
            }
        }
    }

    override fun edit() {
    }

    /**
     * The dialog appears only when exactly one album is selected; with none or several, nothing
     * happens. The old name is prefilled with the cursor at its end.
     */
    override fun onRename() {
        val context: Context? = context
        if (context != null) {
            val dialogView: View = LayoutInflater.from(context).inflate(R.layout.cgallery_dialog_rename_layout, null)
            dialogView.setBackgroundResource(if (darkMode) R.drawable.dark_dialog_rename_bg else R.drawable.dialog_rename_bg)
            val title: AppCompatTextView = dialogView.findViewById(R.id.cgallery_dialog_rename_title)!!
            title.setTextColor(ContextCompat.getColor(dialogView.context, if (darkMode) R.color.dark_dialog_rename_title else R.color.dialog_rename_title))
            val editText: AppCompatEditText = dialogView.findViewById<View>(R.id.cgallery_dialog_rename_edit)!! as AppCompatEditText
            editText.setTextColor(ContextCompat.getColor(dialogView.context, if (darkMode) R.color.dark_dialog_rename_input else R.color.dialog_rename_input))

            var item: AlbumItem? = null
            val selectedItems: List<AlbumItem?> = mAlbumAdapter.getSelectedItems()
            if (selectedItems.size == 1) {
                item = selectedItems[0]
                val oldName: String? = item!!.displayName
                val delete: AppCompatImageView = dialogView.findViewById(R.id.cgallery_input_name_delete)!!
                if (oldName != null) {
                    editText.setText(oldName)
                    editText.setSelection(oldName.length)
                    delete.setVisibility(View.VISIBLE)
                }

                val fileNameError: AppCompatTextView = dialogView.findViewById(R.id.cgallery_dialog_rename_tips)!!
                val ok: AppCompatTextView = dialogView.findViewById(R.id.cgallery_input_name_confirm)!!
                val cancel: AppCompatTextView = dialogView.findViewById(R.id.cgallery_input_name_cancel)!!
                delete.setOnClickListener(RenameClearListener(editText, delete, fileNameError, 2))
                // The watcher is added after setText, so prefilling does not fire it; the confirm
                // button starts in its layout state until the first edit.
                editText.addTextChangedListener(
                    RenameTextWatcher(
                        delete,
                        ok
                    )
                )
                val dialog = CenteredDialog(context, if (darkMode) R.style.cgallery_MaterialComponents_MaterialAlertDialogDark else R.style.cgallery_MaterialComponents_MaterialAlertDialog)
                dialog.setContentView(dialogView)
                dialog.show()
                // Remove the window's default background
                dialog.window?.decorView?.setBackgroundResource(0)
                cancel.setOnClickListener(DismissClickListener(dialog, 12))
                // Listeners are attached after show(); they take effect on the next click either
                // way.
                ok.setOnClickListener(RenameClickListener(editText, this, item, dialog))
                editText.setFocusable(true)
                editText.setFocusableInTouchMode(true)
                editText.requestFocus()
            }
        }
    }

    /**
     * A nested, not inner, class, so it holds no reference to the fragment. With text, the clear
     * button shows and confirm is enabled; with empty text, both are turned off. s!! throws if a
     * null is passed.
     */
    class RenameTextWatcher(
        private val deleteButton: AppCompatImageView,
        private val confirmButton: AppCompatTextView
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s!!.isNotEmpty()) {
                deleteButton.setVisibility(View.VISIBLE)
                confirmButton.setEnabled(true)
            } else {
                deleteButton.setVisibility(View.GONE)
                confirmButton.setEnabled(false)
            }
        }

        override fun afterTextChanged(s: Editable?) {}
    }
}
