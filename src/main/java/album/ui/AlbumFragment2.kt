/*
 * Shows the albums from the shared HomeViewModel in a three-column grid and opens child screens
 * into child_fragment_container when the albums are tapped. The fragment listens on the EventBus
 * from onCreate to onDestroy, so forwarded activity results and memory updates can reload the
 * albums even while its view is gone. It also posts selection-mode and selection-size events for
 * other screens. The progress dialog is built once in onCreate, and TopAlbumObserver instances
 * watch the view model's streams. The delete and rename dialogs pass confirmation to listener
 * classes that receive this fragment.
 */
package album.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.detail.CheckedStateListener
import app.detail.DialogConfirmListener
import app.detail.DismissClickListener
import app.detail.RenameClearListener
import app.detail.RenameDialogClickListener
import app.display.NightModeChecker
import app.events.HomeActivityResultEvent
import app.events.MemoryUpdatedEvent
import app.events.SelectModeEvent
import app.events.SelectSizeChangeEvent
import app.gallery.album.AlbumAdapter2
import app.gallery.secret.PrivateAlbumFragment
import app.gallery.viewmodel.refreshHomeAlbumCoroutine
import app.gallery.viewmodel.refreshSimpleModeAlbumCoroutine
import app.listener.BottomClickListener
import app.listener.CreateAlbumListener
import app.listener.ItemClickListener
import app.listener.ItemLongClickListener
import app.prefs.PrefsManager
import app.progress.ProgressData
import app.ui.widgets.CenteredDialog
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.pinview.fragment.PinFragment
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pin.PinCallback
import util.FragmentUtils
import videoeditor.trimmer.videoeffects.glitch.R
import viewmodel.HomeViewModel
import java.lang.ref.WeakReference

/**
 * The Albums tab: the album tiles, the create-album row and the bottom row (private album, recycle
 * bin). A tap opens an album, "more albums", the recycle bin or (behind the PIN) the private
 * album; a long press starts selecting albums to delete or rename.
 */
class AlbumFragment2 : Fragment(), ItemClickListener, ItemLongClickListener, CreateAlbumListener,
    BottomClickListener, PinCallback {

    /**
     * activityViewModels gives the same HomeViewModel to the hosting activity and its other
     * fragments, so albums refreshed here are visible to them too.
     */
    val viewModel: HomeViewModel by activityViewModels()

    @JvmField
    val mAlbumList: MutableList<AlbumItem> = ArrayList()
    /**
     * Created in onCreate, so any call that reaches the adapter earlier, such as isSelectionMode,
     * throws.
     */
    lateinit var mAlbumAdapter: AlbumAdapter2

    lateinit var mDialog: Dialog
    lateinit var mDialogView: View
    lateinit var mProgressbar: ProgressBar
    lateinit var mDialogCount: TextView
    lateinit var mDialogTitle: TextView
    @JvmField
    var mDialogInitialized = false

    /** Set by the delete dialog's "move to recycle bin" box. */
    @JvmField
    var recycleBinChecked = true

    /** The media whose write access was asked for (album rename under scoped storage). */
    @JvmField
    val selectedMedia: MutableList<MediaItem> = ArrayList()

    /** The new name typed into the rename dialog. */
    @JvmField
    var pendingFolderPath: String? = null

    /**
     * Read from the "key-is-simple-mode" argument in onCreate; false when there are no arguments.
     */
    private var simpleMode = false
    /**
     * Set in onAttach, which runs before onCreate, so dialogStyle already has it when the progress
     * dialog is built.
     */
    private var darkMode = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Reuses the process-wide checker. If there is none yet, one is created with the saved
        // theme and stored.
        val checker = NightModeChecker.instance ?: NightModeChecker().also {
            val prefs = PrefsManager.getInstance(context)
            it.listener = prefs
            it.mode = prefs.theme
            NightModeChecker.instance = it
        }
        // Held weakly so the shared checker does not keep a destroyed activity alive.
        checker.contextRef = WeakReference(context)
        darkMode = checker.isNightMode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, not with the view's lifecycle.
        EventBus.getDefault().register(this)
        simpleMode = arguments?.getBoolean("key-is-simple-mode") ?: false
        mAlbumAdapter = AlbumAdapter2(mAlbumList, this, this, this, this, true)
        // The progress dialog's content view is inflated here, with no parent; this method does
        // not show it.
        mDialogView = LayoutInflater.from(requireContext()).inflate(R.layout.cgallery_horizontal_progressbar, null)
        mProgressbar = mDialogView.findViewById(R.id.progress)!!
        mDialogCount = mDialogView.findViewById(R.id.cgallery_deleting_count)!!
        mDialogTitle = mDialogView.findViewById(R.id.cgallery_album_dialog_title)!!
        mDialog = CenteredDialog(requireContext(), dialogStyle())
        // The progress dialog cannot be dismissed by back or by an outside tap.
        mDialog.setCancelable(false)
        mDialog.setCanceledOnTouchOutside(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home_album, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView: RecyclerView = view.findViewById(R.id.cgallery_album_recycler_view)!!
        // The adapter's span lookup decides how many of the three columns each item fills.
        val layoutManager = GridLayoutManager(view.context, 3)
        layoutManager.spanSizeLookup = mAlbumAdapter.SpanSizeLookup()
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mAlbumAdapter
        // Both streams go to the same observer class and are told apart by its second argument.
        // Using viewLifecycleOwner stops delivery when the view is destroyed.
        viewModel.noPrivateAlbums.observe(viewLifecycleOwner, TopAlbumObserver(this, 0))
        viewModel.progressData.observe(viewLifecycleOwner, TopAlbumObserver(this, 1))
        // The albums load each time the view is created.
        refreshAlbums()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun dialogStyle(): Int =
        if (darkMode) R.style.cgallery_MaterialComponents_MaterialAlertDialogDark else R.style.cgallery_MaterialComponents_MaterialAlertDialog

    /** Simple mode lists its own set of albums (type 6), the home the usual one (type 4). */
    fun refreshAlbums() {
        // Runs in viewModelScope, so the refresh outlives this fragment and is cancelled only when
        // the view model is cleared.
        viewModel.viewModelScope.launch {
            if (simpleMode) viewModel.refreshSimpleModeAlbumCoroutine() else viewModel.refreshHomeAlbumCoroutine()
        }
    }

    /** The progress dialog shows only while this tab is on screen. */
    fun canShowProgress(): Boolean = isResumed

    fun onProgressFinished() {
        exitSelectionMode()
        refreshAlbums()
    }

    /**
     * Items whose getUri is null are dropped, so the result can be shorter than mediaList.
     */
    fun mapMediaIds(mediaList: List<MediaItem>): List<Uri> = mediaList.mapNotNull { it.getUri() }

    fun isSelectionMode(): Boolean = mAlbumAdapter.isSelectionMode

    fun exitSelectionMode() {
        mAlbumAdapter.isSelectionMode = false
        mAlbumAdapter.selectedList.clear()
        // Redraws every tile to clear the checkmarks, then posts SelectModeEvent(false) so
        // listeners leave selection mode too.
        mAlbumAdapter.notifyDataSetChanged()
        EventBus.getDefault().post(SelectModeEvent(false))
    }

    fun selectAll() {
        mAlbumAdapter.selectedList.clear()
        for (position in 0 until mAlbumAdapter.itemCount) {
            val item = mAlbumAdapter.getItem(position)
            // Albums of types 4, 5, 7, 8 and 9 are never selected, and adapter positions are
            // stored rather than items. If positions 0 and 1 are types 8 and 4 and positions 2 to
            // 4 are other albums, selectedList becomes [2, 3, 4].
            if (item != null && item.albumType != 4 && item.albumType != 5 && item.albumType != 8 && item.albumType != 7 && item.albumType != 9) {
                mAlbumAdapter.selectedList.add(position)
            }
        }
        mAlbumAdapter.notifyDataSetChanged()
        postSelectSize()
    }

    fun deselectAll() {
        mAlbumAdapter.selectedList.clear()
        mAlbumAdapter.notifyDataSetChanged()
        postSelectSize()
    }

    private fun postSelectSize() {
        // Sends the selected count together with the adapter's count of selectable items.
        EventBus.getDefault().post(SelectSizeChangeEvent(mAlbumAdapter.selectedList.size, mAlbumAdapter.countSelectableItems()))
    }

    override fun onItemClick(view: View, position: Int) {
        // Taps do nothing in selection mode or when the position has no item.
        if (mAlbumAdapter.isSelectionMode) return
        val item = mAlbumAdapter.getItem(position) ?: return
        // Type 4 opens the recycle bin, 8 goes through the PIN, and 5 opens AlbumFragment3 with
        // this fragment's own arguments. Any other album opens AlbumFragment with a copy of the
        // arguments.
        when (item.albumType) {
            4 -> onDeleteClick()
            8 -> onPrivacyClick()
            5 -> open(AlbumFragment3().apply { arguments = this@AlbumFragment2.arguments }, AlbumFragment3::class.simpleName)
            else -> open(AlbumFragment.newInstance(arguments?.let { Bundle(it) }, item, simpleMode), AlbumFragment::class.simpleName)
        }
    }

    override fun onItemLongClick(view: View, position: Int) {
        // Only posts the event; the adapter's selection mode is not set here.
        EventBus.getDefault().post(SelectModeEvent(true))
    }

    /** Asks for the new album's name; the picker then adds the chosen media to it. */
    override fun onCreateAlbumClick() {
        // The context is null once the fragment is detached, and then no dialog appears.
        val context = context ?: return
        val dialogView = LayoutInflater.from(context).inflate(R.layout.cgallery_dialog_rename_layout, null)
        dialogView.findViewById<AppCompatTextView>(R.id.cgallery_dialog_rename_title)!!.setText(R.string.cgallery_action_create_album)
        val editText: AppCompatEditText = dialogView.findViewById(R.id.cgallery_dialog_rename_edit)!!
        val clear: AppCompatImageView = dialogView.findViewById(R.id.cgallery_input_name_delete)!!
        val tips: AppCompatTextView = dialogView.findViewById(R.id.cgallery_dialog_rename_tips)!!
        clear.setOnClickListener(RenameClearListener(editText, clear, tips, 1))
        val dialog = CenteredDialog(context, dialogStyle())
        dialog.setContentView(dialogView)
        dialogView.findViewById<View>(R.id.cgallery_input_name_cancel)!!.setOnClickListener(DismissClickListener(dialog, 9))
        dialogView.findViewById<View>(R.id.cgallery_input_name_confirm)!!.setOnClickListener(
            RenameDialogClickListener(editText, kotlin.jvm.internal.Ref.ObjectRef<String?>(), context, this, dialog)
        )
        dialog.show()
    }

    /** The private album opens behind the PIN screen. */
    override fun onPrivacyClick() {
        val pinFragment = PinFragment.newInstance(true, arguments)
        // Registers this fragment as the PIN screen's callback, so that screen can call
        // onPinVerified.
        pinFragment.pinCallback = this
        open(pinFragment, PinFragment::class.simpleName)
    }

    override fun onPinVerified() {
        open(PrivateAlbumFragment().apply { arguments = this@AlbumFragment2.arguments }, PrivateAlbumFragment::class.simpleName)
    }

    override fun onDeleteClick() {
        open(RecycleBinFragment().apply { arguments = this@AlbumFragment2.arguments }, RecycleBinFragment::class.simpleName)
    }

    private fun open(fragment: Fragment, tag: String?) {
        // Nothing opens unless the fragment is attached to an AppCompatActivity.
        val activity = activity as? AppCompatActivity ?: return
        FragmentUtils.addFragment(activity, fragment, R.id.child_fragment_container, tag)
    }

    /** Asks whether to delete the selected albums (to the recycle bin or for good). */
    fun onDelete() {
        val context = context ?: return
        val dialog = CenteredDialog(context, dialogStyle())
        val view = LayoutInflater.from(context).inflate(R.layout.cgallery_delete_throw_recyclebin_layout, null)
        val box: CheckBox = view.findViewById(R.id.delete_check)!!
        // Reset to the box's starting state each time the dialog opens, so an earlier choice does
        // not carry over; the listener then follows later changes.
        recycleBinChecked = box.isChecked
        box.setOnCheckedChangeListener(CheckedStateListener(this))
        view.findViewById<TextView>(R.id.delete_title)!!.setTextColor(
            ContextCompat.getColor(context, if (darkMode) R.color.dark_dialog_delete_title else R.color.dialog_delete_title)
        )
        view.findViewById<View>(R.id.confirm)!!.setOnClickListener(DialogConfirmListener(dialog, this))
        view.findViewById<View>(R.id.cancel)!!.setOnClickListener(DismissClickListener(dialog, 8))
        dialog.setContentView(view)
        dialog.show()
    }

    /** Asks for a new name of the one selected album. */
    fun onRename() {
        val context = context ?: return
        val selected = mAlbumAdapter.getSelectedItems()
        // Rename needs exactly one selected album; with none or several, nothing happens.
        if (selected.size != 1) return
        val item = selected[0]
        val dialogView = LayoutInflater.from(context).inflate(R.layout.cgallery_dialog_rename_layout, null)
        val editText: AppCompatEditText = dialogView.findViewById(R.id.cgallery_dialog_rename_edit)!!
        val clear: AppCompatImageView = dialogView.findViewById(R.id.cgallery_input_name_delete)!!
        val tips: AppCompatTextView = dialogView.findViewById(R.id.cgallery_dialog_rename_tips)!!
        // Prefills the current name with the cursor at its end; a null name leaves the field
        // empty.
        item.displayName?.let {
            editText.setText(it)
            editText.setSelection(it.length)
        }
        clear.setOnClickListener(RenameClearListener(editText, clear, tips, 1))
        val dialog = CenteredDialog(context, dialogStyle())
        dialog.setContentView(dialogView)
        dialogView.findViewById<View>(R.id.cgallery_input_name_cancel)!!.setOnClickListener(DismissClickListener(dialog, 10))
        dialogView.findViewById<View>(R.id.cgallery_input_name_confirm)!!.setOnClickListener(
            RenameDialogClickListener(editText, this, context, item, dialog)
        )
        dialog.show()
    }

    /**
     * The system's answer to a trash (153), delete (257) or write (256) request: after a write
     * grant the album is renamed; the others only end select mode and reload the albums.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are dropped, so selection mode stays on and the albums are
        // not reloaded.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // Renames with a copy of selectedMedia, so later changes to that list do not affect
            // the rename. Nothing happens when no new name is stored.
            256 -> pendingFolderPath?.let { viewModel.renameAlbumAfterAndroidR(it, ArrayList(selectedMedia)) }
            153, 257 -> onProgressFinished()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityResultEvent(event: HomeActivityResultEvent) {
        // Results that the activity receives come here as events on the main thread and take the
        // same path as a direct result.
        onActivityResult(event.requestCode, event.resultCode, event.data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdatedEvent) {
        refreshAlbums()
    }

    companion object {
        const val NO_FLAG = 0

        @JvmStatic
        fun newInstance(args: Bundle?): AlbumFragment2 = AlbumFragment2().apply { arguments = args }
    }
}
