/*
 * Shows the recycle bin's media items and, while items are selected, a bottom bar that can recover
 * or permanently delete them. Without scoped storage, each action opens a themed confirmation
 * dialog, and its confirm listener carries out the work. With scoped storage, the fragment builds
 * a MediaStore request from the selected items' URIs and hands it to the system. The select mode
 * and the selected count are saved across recreation and replayed after layout. Select-size events
 * from EventBus enable or disable both actions.
 */
package album.ui

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import app.detail.DismissClickListener
import app.detail.ActionClickListener
import app.detail.UpdatePromptClickListener
import app.dialog2.DialogRunnable
import app.events.SelectSizeChangeEvent
import app.gallery.dialog.MediaListFragment
import app.gallery.dialog.TaggedObserver
import app.ui.widgets.CenteredDialog
import app.util3.StorageHelper

import com.fenvaro.photos.gallery.data.bean.MediaItem

import gift.GiftUtils

import device.DeviceChecker

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import videoeditor.trimmer.videoeffects.glitch.R

class RecycleBinFragment : MediaListFragment<MediaItem>() {
    // Once the instance state is saved, the list is not reset on resume
    private var stateSaved = false

    /**
     * Bar holding the recover and delete actions. It is shown and hidden together with the select
     * controller, and it is forced visible when select mode is restored.
     */
    private lateinit var bottomView: LinearLayout

    /**
     * Enabled only while the select count is non-zero (see onSelectCountChange). As lateinit
     * views, they throw if read before onSetupExtra assigns them.
     */
    lateinit var recoverButton: View
    lateinit var deleteButton: View

    /**
     * These are the same views as the buttons, found by the same ids. This field gets the fragment
     * as its click listener in onViewCreated.
     */
    private lateinit var recoverLayout: LinearLayout
    private lateinit var deleteLayout: LinearLayout

    /**
     * Its text says how long items stay in the bin. The value depends on the storage mode.
     */
    lateinit var permanentlyDeleteHint: AppCompatTextView

    /**
     * Clearing albumChildren sends a null value to the observer set up in initViews. Nothing in
     * this class sets stateSaved back to false, so after the first save this reset no longer
     * happens on later resumes.
     */
    override fun onResume() {
        super.onResume()
        if (!stateSaved) actionViewModel.albumChildren.value = null
    }

    /**
     * Keys are prefixed with the class's simple name. They are written only in select mode, so a
     * restore outside select mode reads false for the boolean and skips the replay.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        stateSaved = true
        if (mediaAdapter.inSelectMode) {
            val className = RecycleBinFragment::class.java.simpleName
            outState.putBoolean(className + "key-in-select-mode", true)
            outState.putInt(className + "key-select-count", getSelectedItems().size)
        }
    }

    /**
     * The lateinit layouts and bottomView are read here, so onSetupExtra must already have run by
     * the time super returns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recoverLayout.setOnClickListener(this)
        deleteLayout.setOnClickListener(this)
        setTitle(getString(R.string.cgallery_action_recyclebin))
        if (savedInstanceState != null) {
            val className = RecycleBinFragment::class.java.simpleName
            if (savedInstanceState.getBoolean(className + "key-in-select-mode")) {
                // The count defaults to 0 if the key is absent.
                val selectCount = savedInstanceState.getInt(className + "key-select-count", 0)
                bottomView.visibility = View.VISIBLE
                // Posting delays the restore until the bar has been attached and laid out. The
                // runnable gets this fragment and the saved count.
                bottomView.post(DialogRunnable(this, selectCount))
            }
        }
    }

    /**
     * Binds the bar, the action layouts, the hint and the empty-state layout. It then picks light
     * or dark colours from isDarkTheme.
     */
    override fun onSetupExtra(view: View) {
        view.setBackgroundResource(
            if (!isDarkTheme) {
                R.color.fragment_recycler_bg
            } else {
                R.color.dark_fragment_recycler_bg
            }
        )
        bottomView = view.findViewById(R.id.cgallery_recycleBin_bottomBar)!!
        bottomView.setBackgroundResource(
            if (!isDarkTheme) {
                R.color.toolbar_color
            } else {
                R.color.dark_toolbar_color
            }
        )
        // The buttons whose enabled state the select count sets are the tapped layouts (their words follow them)
        recoverButton = view.findViewById(R.id.layout_cgallery_recycleBin_recover)!!
        deleteButton = view.findViewById(R.id.layout_cgallery_recycleBin_delete)!!
        recoverLayout = view.findViewById(R.id.layout_cgallery_recycleBin_recover)!!
        deleteLayout = view.findViewById(R.id.layout_cgallery_recycleBin_delete)!!
        permanentlyDeleteHint = view.findViewById(R.id.cgallery_recycleBin_hint)!!
        noPhotosLayout = view.findViewById(R.id.cgallery_no_photos_layout)!!

        // The day count is passed as a string: "15" without scoped storage and "30" with it.
        permanentlyDeleteHint.text = getString(
            R.string.other_project_photos_trash_ui_trash_info,
            if (!StorageHelper.isScopedStorage()) "15" else "30"
        )

        // The gift cover is made visible only when both checks pass. Otherwise it keeps the
        // visibility set by the layout.
        if (DeviceChecker.isGiftEnabled() && !GiftUtils.shouldHideGift()) {
            val coverGift =
                view.findViewById<GiftSwitchView>(R.id.iv_gift_cover)!!
            // Registered as a lifecycle observer so the gift view follows this fragment's view
            // lifecycle.
            viewLifecycleOwner.lifecycle.addObserver(coverGift)
            coverGift.visibility = View.VISIBLE
            GiftUtils.setupGiftSwitch(activity, coverGift)
        }
        // Skipped when selectTitleView is null.
        selectTitleView?.setTextColor(
            ContextCompat.getColor(
                view.context,
                if (!isDarkTheme) {
                    R.color.select_title_color
                } else {
                    R.color.dark_select_title_color
                }
            )
        )
    }


    /**
     * Keeps the bottom bar in step with the base class's select controller.
     */
    override fun hideSelectController() {
        super.hideSelectController()
        bottomView.visibility = View.GONE
    }

    override fun showSelectController() {
        super.showSelectController()
        bottomView.visibility = View.VISIBLE
    }

    /**
     * Reloads the bin through the view model with the NONE flag (0).
     */
    override fun refreshData() {
        actionViewModel.getRecyclerBinList(NONE)
    }

    /**
     * createTrashRequest exists only from API 30, which is the level this annotation declares.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View?) {
        super.onClick(v)
        // The base class has already seen the click, so a null view only ends this handler.
        if (v == null) return
        when (v.id) {
            R.id.layout_cgallery_recycleBin_recover -> {

                // Legacy path: a confirmation dialog is shown, and the confirm button's
                // ActionClickListener receives the dialog and this fragment.
                if (!StorageHelper.isScopedStorage()) {
                    context?.let {
                        val dialog = CenteredDialog(
                            it, if (!isDarkTheme) {
                                R.style.cgallery_MaterialComponents_MaterialAlertDialog
                            } else {
                                R.style.cgallery_MaterialComponents_MaterialAlertDialogDark
                            }
                        )
                        val contentView = LayoutInflater.from(it).inflate(
                            R.layout.dialog_recover_layout,
                            null
                        )
                        contentView.setBackgroundResource(
                            if (!isDarkTheme) {
                                R.drawable.dialog_recover_bg
                            } else {
                                R.drawable.dark_dialog_recover_bg
                            }
                        )
                        contentView.findViewById<TextView>(R.id.title)!!.setTextColor(
                            ContextCompat.getColor(
                                it,
                                if (!isDarkTheme) {
                                    R.color.dialog_recover_title
                                } else {
                                    R.color.dark_dialog_recover_title
                                }
                            )
                        )
                        contentView.findViewById<AppCompatTextView>(R.id.content)!!
                            .setTextColor(
                                ContextCompat.getColor(
                                    it,
                                    if (!isDarkTheme) {
                                        R.color.dialog_recover_content_text
                                    } else {
                                        R.color.dark_dialog_recover_content_text
                                    }
                                )
                            )
                        contentView.findViewById<TextView>(R.id.confirm)!!
                            .setOnClickListener(ActionClickListener(dialog, this))
                        contentView
                            .findViewById<View>(R.id.cancel)!!
                            .setOnClickListener(DismissClickListener(dialog, 13))
                        dialog.setContentView(contentView)
                        dialog.show()
                        // Clearing the window's own background lets the content view's rounded
                        // drawable show as the dialog's visible shape.
                        dialog.window?.decorView?.setBackgroundResource(0)
                    }
                } else {
                    // Scoped path: the selected items become content URIs. createTrashRequest with
                    // false asks the system to move them out of the trash, and the user's answer
                    // comes back under REQUEST_RESTORE.
                    val items = getSelectedItems()
                    val uriList = toUriList(items)
                    // Nothing happens if the fragment is not attached to an activity.
                    activity?.let {
                        val pendingIntent = MediaStore.createTrashRequest(
                            it.contentResolver,
                            uriList,
                            false
                        )
                        startIntentSenderForResult(
                            pendingIntent.intentSender,
                            REQUEST_RESTORE,
                            null,
                            0,
                            0,
                            0,
                            null
                        )
                    }
                }
            }
            R.id.layout_cgallery_recycleBin_delete -> {
                // The selection is read once, so the dialog's count text and the confirm listener
                // use the same list.
                val items = getSelectedItems()
                if (!StorageHelper.isScopedStorage()) {
                    context?.let {
                        val dialog = CenteredDialog(
                            it, if (!isDarkTheme) {
                                R.style.cgallery_MaterialComponents_MaterialAlertDialog
                            } else {
                                R.style.cgallery_MaterialComponents_MaterialAlertDialogDark
                            }
                        )
                        val contentView = LayoutInflater.from(it).inflate(
                            R.layout.dialog_delete_layout,
                            null
                        )
                        contentView.setBackgroundResource(
                            if (!isDarkTheme) {
                                R.drawable.dialog_delete_bg
                            } else {
                                R.drawable.dark_dialog_delete_bg
                            }
                        )
                        contentView.findViewById<TextView>(R.id.title)!!
                            .setTextColor(
                                ContextCompat.getColor(
                                    it,
                                    if (!isDarkTheme) {
                                        R.color.dialog_delete_title
                                    } else {
                                        R.color.dark_dialog_delete_title
                                    }
                                )
                            )
                        contentView.findViewById<AppCompatTextView>(R.id.content)!!
                            .apply {
                                setTextColor(
                                    ContextCompat.getColor(
                                        it,
                                        if (!isDarkTheme) {
                                            R.color.dialog_delete_content_text
                                        } else {
                                            R.color.dark_dialog_delete_content_text
                                        }
                                    )
                                )
                                // The message is formatted with the number of selected items. For
                                // example, 3 selected items put 3 into the string.
                                text = getString(R.string.cgallery_if_deleteSelectedPermanently, items.size)
                            }
                        contentView.findViewById<TextView>(R.id.confirm)!!
                            .setOnClickListener(UpdatePromptClickListener(dialog, this, items))
                        contentView.findViewById<View>(R.id.cancel)!!
                            .setOnClickListener(DismissClickListener(dialog, 14))
                        dialog.setContentView(contentView)
                        dialog.show()
                        dialog.window?.decorView?.setBackgroundResource(0)
                    }
                } else {
                    // With scoped storage, the deletion goes through requestDeletePermission with
                    // the selected URIs, not through a dialog.
                    val uriList = toUriList(items)
                    requestDeletePermission(uriList, 16)
                }
            }
        }
    }

    /**
     * Runs on the main thread because it changes views. Size 0 disables both actions; any other
     * size enables them. For example, a size of 2 enables both.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectCountChange(event: SelectSizeChangeEvent) {
        deleteButton.isEnabled = event.size != 0
        recoverButton.isEnabled = event.size != 0
    }

    /**
     * Tying the observer to viewLifecycleOwner removes it when the view is destroyed, so a
     * recreated view registers a fresh one.
     */
    override fun initViews() {
        actionViewModel.albumChildren.observe(viewLifecycleOwner, TaggedObserver(this))
    }

    /**
     * The layout must contain every id looked up in onSetupExtra, because each lookup is forced
     * non-null with !!.
     */
    override fun getLayoutResId(): Int {
        return R.layout.fragment_recycler_bin
    }

    companion object {
        /**
         * Flag passed to getRecyclerBinList by refreshData.
         */
        const val NONE = 0
    }

}
