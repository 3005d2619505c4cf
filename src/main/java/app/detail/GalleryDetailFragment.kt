/*
 * Shows media items one per page in a ViewPager2, with a detail mode (toolbar, bottom bar, banner,
 * video controls, slide show) and a picker mode (select, confirm, looping video). mMediaList is
 * the shared data: live-data observers fill it, DetailPagerAdapter and AutoPlayController read the
 * same instance, and each page's DetailFragment is found by the tag "f" plus the adapter's item
 * id. Every page change goes through showPage, which pauses the old page's video, refreshes titles
 * and icons, and queues auto-play on UiHandler. File actions call HomeViewModel. Under scoped
 * storage they first ask for user consent through MediaStore request intents, whose answers come
 * back by request code to onActivityResult, with pickedAlbum, pickedList and pendingRename parking
 * state in between. delayHandler is created in onCreate and mAdapter in onViewCreated, so code
 * touching them must run after those steps.
 */
package app.detail

import android.app.Activity
import android.app.PendingIntent
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.transition.Transition
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.print.PrintHelper
import androidx.viewpager2.widget.ViewPager2
import org.greenrobot.eventbus.EventBus
import callback.MediaOperationCallback
import com.fenvaro.photos.gallery.common.ui.picker.CGalleryPickerActivity
import com.fenvaro.photos.gallery.common.widget.BottomControlBar
import com.fenvaro.photos.gallery.common.widget.DetailViewGroup
import com.fenvaro.photos.gallery.common.widget.DismissFrameLayout
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.pinview.fragment.PinFragment
import com.fenvaro.simplevideoplayer.SimpleVideoActivity
import com.fenvaro.videoeditor.ui.editor.VideoEditActivity
import com.google.android.gms.ads.AdView
import app.ui.widgets.CenteredDialog
import app.events.MediaItemEvent
import util.addFragment
import app.util.FileNameUtils
import app.util.PermissionChecks
import net.fenvaro.android.xmlparser.ads.AdShownCallback
import gift.GiftSwitchHelper
import gift.GiftUtils
import app.util3.StorageHelper
import app.util3.TimeFormatter
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import gallery.repository.GalleryLiveDataHolder
import net.fenvaro.android.xmlparser.ads.AdsHelper
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import pin.PinCallback
import app.prefs.PrefsManager
import device.DeviceChecker
import app.slideshow.SlideShowSetting
import app.slideshow.SlideShowSettingDialog
import task.ExportRunnable
import transition.DetailTransition
import app.display.NightModeChecker
import app.display.StatusBarHelper
import app.fullscreen.FullScreenActivity
import app.gallery.viewmodel.rotateCoroutine
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.display.WallpaperUtils
import videoeditor.trimmer.videoeffects.glitch.R
import viewmodel.HomeViewModel
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Besides its own UI, the fragment answers the bottom bar's actions, the slide-show dialog, the
 * PIN screen and media operations, and it passes itself as the callback argument to the view
 * model's move, rename and private operations.
 */
class GalleryDetailFragment :
    Fragment(), SlideShowSettingDialog.OnConfirmListener,
    BottomControlBar.BottomBarClickCallback, View.OnClickListener,
    MediaOperationCallback, PinCallback {

    companion object {
        const val INITIAL_PAGE = 0
    }

    /**
     * Item the screen was opened on, read from "args-items". Its page reporting loaded in
     * onItemLoaded is what resumes the postponed shared-element enter transition.
     */
    private var initialItem: MediaItem? = null
    /**
     * Whether the list holds any image or any video. onSlideShow uses them to lock the slide-show
     * dialog's image and video checkboxes.
     */
    @JvmField
    var mContainImage = false
    @JvmField
    var mContainVideo = false
    /**
     * Set from "args-detail-for-picker". It swaps the detail toolbar for the picker toolbar, hides
     * the bottom bar and the full-screen play button, makes videos loop, and routes page taps to
     * the picker play button.
     */
    private var pickerMode = false
    /**
     * True only when "key-max-picked" is exactly 1. The per-item checkbox is then replaced by a
     * confirm button that picks the item and closes the screen.
     */
    private var singleSelect = false
    /**
     * Upper bound on mSelectedList in the picker. It is null when the argument is absent, which
     * leaves selection unbounded.
     */
    private var maxPicked: Int? = null
    private lateinit var slideShowSetting: SlideShowSetting
    /**
     * From "args-slide-setting-show". When true, onSlideShow opens the settings dialog first,
     * otherwise the slide show starts at once. It is also copied to each controller's
     * showSettings.
     */
    private var slideShowShown = false
    @JvmField
    var mSlideController: AutoPlayController? = null
    /**
     * Created in onViewCreated. Every page-fragment lookup in this class builds its tag from
     * mAdapter.getItemId.
     */
    lateinit var mAdapter: DetailPagerAdapter
    @JvmField
    var mCurrentIndex = 0
    private var slideMode = false

    /**
     * The same list instance is handed to DetailPagerAdapter and AutoPlayController, so removals
     * made here are seen by both once the adapter is notified.
     */
    @JvmField
    val mMediaList = arrayListOf<MediaItem>()
    /**
     * Picker selection. updateCheckBox checks it against the current page by id, and every toggle
     * publishes a fresh copy through selectedMediaLiveData.
     */
    @JvmField
    val mSelectedList = arrayListOf<MediaItem>()

    lateinit var mViewPager: ViewPager2
    /**
     * Target album of a move that waits for write consent under scoped storage. It is read back
     * when request code 16 returns.
     */
    private var pickedAlbum: AlbumItem? = null
    /**
     * Items parked across a system consent dialog: the move waiting on code 16, or the items
     * copied to private that wait on the delete request of code 9.
     */
    private val pickedList = arrayListOf<MediaItem>()

    /**
     * From "key-is-simple-mode". It is passed to the bottom bar, and in onDelete it forces the
     * in-app dialog with a recycle-bin checkbox instead of the system trash request.
     */
    private var isSimpleMode = false

    @JvmField
    var mCurrentItem: MediaItem? = null

    /**
     * When set, a successful move keeps the current item on screen and rewrites its path, bucket,
     * id and date from the moved copy instead of removing the page.
     */
    private var isFromFavorite = false
    /**
     * 0 by default, 1 or 2 from the intent action in the arguments. Either non-zero value makes
     * onViewCreated show the main-screen menu item, but only when there is no shared-element
     * animation.
     */
    private var detailAction = 0
    /**
     * When true and an initial item exists, onCreate postpones the enter transition and the
     * toolbar fades in when it ends. When false, onViewCreated fades the toolbar in at once and
     * enables auto-play.
     */
    private var containShareAnimator = true
    private var containPrivate = true

    /**
     * When set before the view is created, onCreateView opens the PIN screen over the detail
     * straight away.
     */
    @JvmField
    var mShowPrivate = false
    /**
     * Hosts the PIN fragment. The back handler checks its visibility to decide whether back closes
     * the PIN screen or the whole detail.
     */
    lateinit var mPrivateContainer: FrameLayout

    /**
     * Read once in onAttach from NightModeChecker. Every theme-dependent color, icon and dialog
     * style below picks its dark or light resource from it.
     */
    var darkTheme = false
    private lateinit var pickerToolBar: Toolbar
    private lateinit var detailToolBar: Toolbar

    private lateinit var selectTitle: AppCompatTextView

    lateinit var mBottomBar: BottomControlBar
    lateinit var mTitle: AppCompatTextView
    lateinit var mSubTitle: AppCompatTextView
    /**
     * Only looked up outside picker mode, so it stays null in the picker and showPage's favourite
     * icon update is skipped there.
     */
    private var favoriteMenuItem: MenuItem? = null
    private lateinit var toolbarLayout: ConstraintLayout
    lateinit var mMoreWindowAttachView: View
    private lateinit var checkBox: AppCompatImageView
    private lateinit var singleSelectConfirm: AppCompatImageView
    /**
     * -1 until onAttach reads the saved screen-flip value. It is forced to 0 there when nothing is
     * saved and system auto-rotate is off, and updateToolbarMenu shows the plain rotate icon for
     * 0.
     */
    @JvmField
    var mRotationSetting = -1
    @JvmField
    var mSharePreferenceManager: PrefsManager? = null

    /**
     * Scoped to the host activity, so the file operations run in the activity's HomeViewModel and
     * survive this fragment's view.
     */
    val viewModel by activityViewModels<HomeViewModel>()

    /**
     * Overlay for video pages. It is shown only while the current page is a video and slide mode
     * is off.
     */
    lateinit var mVideoLayout: FrameLayout
    /**
     * Selected means sound on: isAudioEnabled returns its state, and a click mutes the player when
     * the button becomes unselected.
     */
    private lateinit var muteBtn: ImageView
    private lateinit var playBtn: TextView
    /**
     * Picker-only play and pause button. Selected means the last tap started playback.
     */
    private lateinit var pickerPlayBtn: AppCompatImageView

    private lateinit var progressLayout: ConstraintLayout
    private lateinit var currentTimeText: TextView
    private lateinit var totalTimeText: TextView
    private lateinit var videoProgress: SeekBar
    /**
     * True from the first user-made seek-bar change until the touch ends. While it is set,
     * reported positions do not move the bar and the hide-controls message is ignored.
     */
    private var isSeeking = false

    /**
     * Created at the end of onCreate, before the view exists, so showPage and the transition
     * listener can queue the delayed auto-play message.
     */
    private lateinit var delayHandler: UiHandler
    /**
     * Set while a page is being drag-dismissed. An auto-play message that comes due during the
     * drag only raises pendingDelay.
     */
    private var dragging = false
    private var pendingDelay = false

    /**
     * From "args-enabled-drag". It gates canDismiss and is also passed to the adapter.
     */
    private var enableDrag = true

    /**
     * Shows the current item's label. It is visible in slide mode and hidden while the controls
     * are shown.
     */
    private lateinit var label: AppCompatTextView

    private lateinit var giftSwitchView: GiftSwitchView
    private lateinit var bottomGradientViewBanner: View
    private lateinit var bottomGradientViewNavi: View
    private lateinit var toolbarGradientView: View

    /**
     * These flags record which gradients were visible, first from the layout and later from
     * onAdShown, so showControls restores only those that hideControls took away.
     */
    private var hasBannerGradient = false
    private var hasNaviGradient = false
    private var hasToolbarGradient = false
    private lateinit var bannerAdLayout: FrameLayout
    /**
     * Created in onViewCreated and destroyed in onDestroy after its container is emptied.
     */
    private var bannerAd: AdView? = null
    private var audioManager: AudioManager? = null
    /**
     * Mute button state saved in onPause and applied to the button when the view is next created.
     */
    @JvmField
    var mMuteEnabled = false
    /**
     * Placeholder view sized to the status bar. It is added only in a full-screen
     * FullScreenActivity and is hidden and shown together with the other controls.
     */
    private var statusBarOverlay: View? = null
    /**
     * Registered in onAttach and unregistered in onDetach. The field is set to null afterwards, so
     * a later detach finds nothing to unregister.
     */
    private var displayReceiver: BroadcastReceiver? = null

    // Set by the rename confirm listener before the write request is answered
    var pendingRenameName: String? = null
    var pendingRenamePath: String? = null

    /**
     * onAutoScrollStopped puts the screen into slide mode: chrome hidden, page fragments switched,
     * and root taps routed to fastClickListener. onAutoScroll leaves slide mode and restores the
     * chrome. startSlideShow calls onAutoScrollStopped to enter.
     */
    private val slideCallback: AutoPlayListener = object : AutoPlayListener {
        override fun onAutoScroll() {
            // The adapter flag is set first, because showPage, exitDetail and the back handler
            // branch on mAdapter.isSlideMode.
            mAdapter.isSlideMode = false
            applySlideMode(false)

            toolbarLayout.visibility = View.VISIBLE
            setFragmentsSlideMode(false)
            // The fragment's root view is cast to DetailViewGroup. Its inSlideMode flag and its
            // click listener change with the mode.
            val itemView: View? = view
            if (itemView != null) {
                (itemView as DetailViewGroup).inSlideMode = false
                itemView.setOnClickListener(null)
            }
            showControls()
        }

        override fun onAutoScrollStopped() {
            mAdapter.isSlideMode = true
            mBottomBar.visibility = View.GONE
            applySlideMode(true)
            toolbarLayout.visibility = View.INVISIBLE
            setFragmentsSlideMode(true)
            val itemView: View? = view
            if (itemView != null) {
                (itemView as DetailViewGroup).inSlideMode = true
                // In slide mode a tap anywhere on the root goes to ViewActionClickListener mode 1.
                itemView.setOnClickListener(fastClickListener)
            }
            hideControls()
        }
    }

    /**
     * Shared-element enter and return both use DetailTransition. The overlap flags let the
     * entering and returning transitions run together rather than one after the other.
     */
    init {
        sharedElementEnterTransition = DetailTransition()
        sharedElementReturnTransition = DetailTransition()
        allowEnterTransitionOverlap = true
        allowReturnTransitionOverlap = true
    }

    /**
     * Handed to the adapter. It hides the chrome and fades the background while a page is dragged,
     * restores them on cancel, and finishes the activity on a completed dismiss.
     */
    private val dismissListener: DismissFrameLayout.DismissListener =
        object : DismissFrameLayout.DismissListener {
            override fun canDismiss() = enableDrag

            override fun onDrag(progress: Float) {
                mVideoLayout.visibility = View.INVISIBLE
                // Paging is turned off during the drag so the same gesture cannot also swipe
                // pages, and onCancel turns it back on.
                mViewPager.isUserInputEnabled = false

                if (pickerMode) {
                    pickerToolBar.visibility = View.INVISIBLE
                } else if (!slideMode) {
                    toolbarLayout.visibility = View.INVISIBLE
                    mBottomBar.visibility = View.GONE
                }

                dragging = true
                label.visibility = View.GONE
                // The background fades with the drag. Example: progress 0.5 gives alpha 255 - 127
                // = 128, and abs makes a drag in either direction fade the same way.
                view?.background?.alpha = 255 - (abs(progress) * 255).toInt()
            }

            override fun onCancel() {
                mViewPager.isUserInputEnabled = true
                dragging = false
                view?.background?.alpha = 255
                if (pickerMode) {
                    pickerToolBar.visibility = View.VISIBLE
                } else if (!slideMode) {
                    toolbarLayout.visibility = View.VISIBLE
                    // The bottom bar returns only in portrait, as in showControls. context is
                    // checked first because resources needs an attached fragment.
                    if (context != null && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        mBottomBar.visibility = View.VISIBLE
                    }
                } else {
                    label.visibility = View.VISIBLE
                }

                if (pendingDelay) {
                    if (!mAdapter.isSlideMode) {
                        pendingDelay = false
                        delayHandler.sendEmptyMessageDelayed(UiHandler.WHAT_AUTO_PLAY_VIDEO, 2000L)
                    }
                }

                // Video controls come back only for a video page and never while slideMode is on.
                currentItem?.let {
                    if (!slideMode) {
                        mVideoLayout.visibility = if (it is VideoItem)
                            View.VISIBLE
                        else
                            View.GONE
                    }
                }
            }

            override fun onDismiss() {
                // A completed dismiss closes the whole host activity with its return transition.
                activity?.finishAfterTransition()
            }
        }

    /**
     * The adapter's channel back to this fragment for each page's taps, video events and load
     * events.
     */
    private val pagerCallback: DetailPagerAdapter.PagerCallback =
        object : DetailPagerAdapter.PagerCallback {
            override fun isAudioEnabled(): Boolean {
                return muteBtn.isSelected
            }

            override fun onVideoDurationKnown(duration: Long) {}

            // A tap on the page: outside the picker it toggles slide mode. In the picker, the
            // play button is shown again instead.
            override fun playVideo() {
                if (!pickerMode) applySlideMode(!slideMode)
                else {
                    if (currentItem is VideoItem) {
                        pickerPlayBtn.visibility = View.VISIBLE
                    }
                }
            }

            // Videos loop only in the picker.
            override fun isLoopEnabled(): Boolean {
                return pickerMode
            }

            // A finished video clears the slide controller's playing flag. In the picker the play
            // button reappears so the video can be started again.
            override fun onVideoEnded() {
                mSlideController?.isPlaying = false
                if (pickerMode) {
                    pickerPlayBtn.visibility = View.VISIBLE
                }
            }

            // Mute can be used while the video plays.
            override fun onVideoStarted(autoPlay: Boolean) {
                muteBtn.isEnabled = autoPlay
            }

            // Answers with slideMode, not with the player's own state.
            override fun isVideoPaused(): Boolean {
                return slideMode
            }

            // Only the initial item's page resumes the postponed enter transition. Later loads of
            // other pages do nothing here.
            override fun onItemLoaded(item: MediaItem) {
                val initial = initialItem
                if (initial != null && initial.id == item.id) {
                    val act = activity
                    if (act != null) {
                        ActivityCompat.startPostponedEnterTransition(act)
                    }
                }
            }

            // DetailFragment reports the playing video's position and duration here; the bar
            // follows unless the user is dragging it.
            override fun onItemSwitched(preItemId: Long, curItemId: Long) {
                currentTimeText.text = TimeFormatter.formatDuration(preItemId)
                if (!isSeeking && curItemId > 0) {
                    // Example: position 15000 of duration 60000 on a bar with max 1000 gives 15000
                    // * 1000 / 60000 = 250. The product is computed in Long before dividing, and a
                    // duration of 0 skips the update.
                    videoProgress.progress = (preItemId * videoProgress.max / curItemId).toInt()
                }
            }
        }

    private val seekListener: SeekBar.OnSeekBarChangeListener =
        object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    isSeeking = true
                    // ViewPager2 tags its page fragments with "f" + item id
                    val detailFragment =
                        childFragmentManager.findFragmentByTag("f" + mAdapter.getItemId(mCurrentIndex)) as? DetailFragment
                    if (detailFragment != null) {
                        // Fraction of the bar. Example: progress 250 of max 1000 is 0.25, so a
                        // video of duration 60000 seeks to 15000. Nothing happens when the page
                        // fragment is not found.
                        val seekValue = progress * 1f / videoProgress.max
                        val videoView = detailFragment.videoView
                        videoView.seekTo((videoView.duration * seekValue).toInt())
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // Releases the bar so reported positions move it again and the hide-controls message
            // can act.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                isSeeking = false
            }
        }

    /**
     * Toolbar menu clicks go to MenuItemClickListener, which holds a reference to this fragment.
     */
    private val menuClickListener: Toolbar.OnMenuItemClickListener = MenuItemClickListener(this)

    /**
     * Installed as the root view's click listener only while slide mode is on.
     */
    private val fastClickListener: View.OnClickListener = ViewActionClickListener(this, 1)

    /**
     * Records slideMode, then adds or clears the full-screen, hide-navigation and immersive flags
     * and hides or shows the chrome. The flags are combined into the existing visibility value and
     * written once, so other flags already set are kept. Without an activity or window only
     * slideMode changes.
     */
    fun applySlideMode(isSlideMode: Boolean) {
        slideMode = isSlideMode
        activity?.let { activity ->
            val window = activity.window ?: return
            val decorView = window.decorView
            var visibility = decorView.systemUiVisibility
            if (isSlideMode) {
                visibility = visibility or View.SYSTEM_UI_FLAG_FULLSCREEN
                visibility = visibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                visibility = visibility or View.SYSTEM_UI_FLAG_IMMERSIVE
                hideControls()
            } else {
                visibility = visibility and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
                visibility = visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv()
                visibility = visibility and View.SYSTEM_UI_FLAG_IMMERSIVE.inv()
                showControls()
            }
            decorView.systemUiVisibility = visibility
        }
    }

    /**
     * Opens AddLabelDialogFragment for the current item and shows the confirmed text in the label
     * at once. With no current item nothing is opened.
     */
    override fun onAddLabel() {
        val item = currentItem
        if (item != null) {
            val bundle = Bundle()
            bundle.putParcelable("args-items", item)
            val labelDialog = AddLabelDialogFragment()
            labelDialog.arguments = bundle
            labelDialog.listener = object : AddLabelDialogFragment.LabelConfirmListener {
                override fun onLabelConfirmed(text: String) {
                    label.text = text
                }
            }
            labelDialog.show(childFragmentManager, AddLabelDialogFragment::class.java.simpleName)
        }
    }

    /**
     * Request codes seen here: 3 and 4 from the album picker, 16 for move consent, 17 for rename
     * consent (name and path parked in pendingRenameName and pendingRenamePath), 6 and 7 from
     * showDeleteDialogRequest, 8 from onRecovery, and 9 from onPrivateMoved.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Codes 3 and 4 come from onCopyToAlbum and onMoveToAlbum, and the picked album arrives under
        // "key-result-pick-album". A move into the item's own bucket is refused with a toast.
        // Under scoped storage a move first needs write consent, so the album and item are parked
        // in pickedAlbum and pickedList until code 16 returns.
        if (resultCode == Activity.RESULT_OK && data != null && (requestCode == 3 || requestCode == 4)) {
            val album = data.getParcelableExtra<AlbumItem>("key-result-pick-album")
            val item = currentItem
            if (album != null && item != null) {
                if (requestCode == 3) {
                    viewModel.copyTo(album, mutableListOf(item))
                    // A copy leaves the current page in place. Only a move removes it, once the
                    // move is reported.
                    Toast.makeText(context, R.string.cgallery_toast_copy_success, Toast.LENGTH_SHORT).show()
                } else if (item.bucketId != album.mediaItem?.bucketId) {
                    pickedAlbum = album
                    pickedList.clear()
                    pickedList.addAll(listOf(item))
                    if (StorageHelper.isScopedStorage()) {
                        requestWritePermission(toUriList(pickedList), 16)
                    } else {
                        viewModel.moveTo(album, mutableListOf(item), this)
                    }
                } else {
                    Toast.makeText(context, R.string.cgallery_toast_move_same_album, Toast.LENGTH_SHORT).show()
                }
            }
        }
        // This second check also runs after a 3 or 4 result, which matches no branch of the when
        // below.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                16 -> {
                    val album = pickedAlbum
                    if (album != null) {
                        viewModel.moveTo(album, pickedList, this)
                    }
                }
                17 -> {
                    val item = currentItem
                    if (item != null) {
                        viewModel.renameItem(item, pendingRenameName!!, pendingRenamePath!!, this)
                    }
                }
                6, 7 -> {
                    val item = currentItem
                    if (item != null) {
                        // After consent, API level R and above call moveMediaToTrash, older ones
                        // call removeMediaItems. In both cases the page is removed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            viewModel.moveMediaToTrash(mutableListOf(item))
                        } else {
                            viewModel.removeMediaItems(mutableListOf(item))
                        }
                        removeItem(item)
                    }
                }
                // Code 8 follows the untrash request from onRecovery. The recycled flag is
                // cleared before the item is restored and refreshed.
                8 -> {
                    val item = currentItem
                    if (item != null) {
                        item.isRecycled = false
                        viewModel.restoreFromRecycleBin(mutableListOf(item))
                        viewModel.restoreTrashedFeatureItems(mutableListOf(item))
                        removeItem(item)
                    }
                }
                // Code 9 answers the delete request for the originals after a copy into private
                // storage: the move is completed and the page removed.
                9 -> {
                    viewModel.completeMoveToPrivate(pickedList)
                    val item = currentItem
                    if (item != null) {
                        removeItem(item)
                    }
                }
            }
        } else if (requestCode == 9) {
            viewModel.deleteMediaFileInPrivate(pickedList)
        }
    }

    /**
     * In slide mode this only stops the slide show and leaves the detail open. Otherwise it stops
     * the current page's video, hides the toolbar and finishes the activity with its return
     * transition, like the back handler.
     */
    fun exitDetail() {
        if (mAdapter.isSlideMode) {
            mSlideController?.stop()
        } else {
            val detailFragment = childFragmentManager.findFragmentByTag("f" + mAdapter.getItemId(mCurrentIndex))
            if (detailFragment is DetailFragment) {
                detailFragment.stopVideo()
            }
            toolbarLayout.visibility = View.GONE
            val act = activity
            if (act != null) {
                ActivityCompat.finishAfterTransition(act)
            }
        }
    }

    /**
     * Reads rotation and theme settings, the audio service and slide-show settings, and registers
     * the display receiver. All of this happens before onCreate, so darkTheme is known when the
     * view is built.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val prefs = PrefsManager(context)
        mSharePreferenceManager = prefs
        mRotationSetting = prefs.getScreenFlip()
        // No saved value and a FullScreenActivity host: when the system auto-rotate setting reads
        // 0, the setting is forced to 0.
        if (mRotationSetting == -1 && activity is FullScreenActivity) {
            val baseActivity = activity as FullScreenActivity
            if (Settings.System.getInt(baseActivity.contentResolver, "accelerometer_rotation", 0) == 0) {
                mRotationSetting = 0
            }
        }
        // NightModeChecker keeps one shared instance. The first fragment creates it with the saved
        // theme as its mode, and later fragments only swap in their context, which is held weakly.
        val themeManager = NightModeChecker.instance
        if (themeManager == null) {
            val created = NightModeChecker()
            created.listener = PrefsManager.getInstance(context)
            created.mode = created.listener!!.theme
            created.contextRef = WeakReference(context)
            NightModeChecker.instance = created
        } else {
            themeManager.contextRef = WeakReference(context)
        }
        darkTheme = NightModeChecker.instance!!.isNightMode
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        slideShowSetting = SlideShowSetting.getInstance(context)
        val filter = IntentFilter()
        filter.addAction("android.settings.DISPLAY_SETTINGS")
        val receiver = DisplaySettingsReceiver()
        displayReceiver = receiver
        // Registered with the attaching context. onDetach unregisters it through requireContext().
        context.registerReceiver(receiver, filter)
    }

    /**
     * Starts the current page's video when the page is a video and its fragment exists and is
     * attached, marking the slide controller as playing. If the fragment is not created yet and
     * slide mode is on, it retries through the handler every 100 ms. Outside slide mode a missing
     * fragment is left alone.
     */
    fun showVideoAuto() {
        if (mMediaList.size > 0 && mCurrentIndex < mMediaList.size) {
            val currentItem = mMediaList[mCurrentIndex]
            if (currentItem is VideoItem && isAdded && !isDetached) {
                val itemId = mAdapter.getItemId(mCurrentIndex)
                val tag = "f$itemId"
                val fragment = childFragmentManager.findFragmentByTag(tag)
                if (fragment != null && fragment is DetailFragment) {
                    if (!fragment.isDetached) {
                        mSlideController?.isPlaying = true
                        fragment.startVideo()
                        return
                    }
                }
                if (fragment == null && mAdapter.isSlideMode) {
                    mSlideController?.isPlaying = true
                    delayHandler.sendEmptyMessageDelayed(
                        UiHandler.WHAT_AUTO_PLAY_VIDEO, 100L
                    )
                }
            }
        }
    }

    /**
     * Opens the album picker with request code 4. Non-image items ask the picker to offer the
     * movies directory. The fragment's own arguments bundle, when present, gets the flag written
     * into it and is forwarded whole.
     */
    override fun onMoveToAlbum() {
        val act = activity
        if (act != null) {
            val pickerIntent = Intent(
                act,
                CGalleryPickerActivity::class.java
            )
            val support = currentItem !is ImageItem
            var bundle = arguments
            if (bundle == null) {
                bundle = Bundle()
            }
            bundle.putBoolean("key-support-movies-dir", support)
            pickerIntent.putExtras(bundle)
            pickerIntent.action = "cgallery.intent.action.ALBUM-PICK"
            startActivityForResult(pickerIntent, 4)
        }
    }

    /**
     * Registers back handling, reads the launch arguments, sets up the postponed shared-element
     * enter, and creates delayHandler last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bound to this fragment's lifecycle. In slide mode back stops the slide show. With the
        // PIN screen visible it hides the container and pops the PIN fragment. Otherwise it stops
        // the video, disables itself so a further back reaches the activity, and finishes with the
        // return transition.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (mAdapter.isSlideMode) {
                    mSlideController?.stop()
                } else {
                    if (mPrivateContainer.visibility == View.VISIBLE) {
                        mPrivateContainer.visibility = View.GONE
                        parentFragmentManager.popBackStack()
                    } else {
                        val detailFragment = childFragmentManager.findFragmentByTag("f" + mAdapter.getItemId(mCurrentIndex))
                        if (detailFragment is DetailFragment) {
                            detailFragment.stopVideo()
                        }
                        toolbarLayout.visibility = View.GONE
                        isEnabled = false
                        val act = activity
                        if (act != null) {
                            ActivityCompat.finishAfterTransition(act)
                        }
                    }
                }
            }
        })
        val arg = arguments
        if (arg != null) {
            initialItem = arg.getParcelable("args-items")
            pickerMode = arg.getBoolean("args-detail-for-picker", false)
            isSimpleMode = arg.getBoolean("key-is-simple-mode", false)
            isFromFavorite = arg.getBoolean("key-is-from-favorite", false)
            if (arg.containsKey("key-max-picked")) {
                maxPicked = arg.getInt("key-max-picked")
            }
            // Example: key-max-picked 1 gives single select, while 3 or no key keeps the
            // multi-select checkbox.
            singleSelect = maxPicked != null && maxPicked == 1
            val intentAction = arg.getString("args-intent-action")
            if (intentAction != null) {
                // Go2Detail gives 1, and both NoPri actions give 2. Any other action leaves 0.
                when (intentAction) {
                    "cgallery.intent.action.Go2Detail" -> detailAction = 1
                    "cgallery.intent.action.Go2DetailNoPri" -> detailAction = 2
                    "cgallery.intent.action.Go2MainNoPri" -> detailAction = 2
                }
            }
            containShareAnimator = arg.getBoolean("args-contain-share-animator", true)
            containPrivate = arg.getBoolean("args-contain-private", true)
            enableDrag = arg.getBoolean("args-enabled-drag", true)
            slideShowShown = arg.getBoolean("args-slide-setting-show")
        }
        // The enter transition waits until the initial item's page reports loaded. Auto-play is
        // off while the shared element animates. At the end the toolbar fades in, auto-play is
        // allowed again, and a video page is marked pendingStart with auto-play queued 2 s later.
        if (containShareAnimator && initialItem != null) {
            val act = activity
            act?.let { activity ->
                ActivityCompat.postponeEnterTransition(activity)
                val listener = object : Transition.TransitionListener {
                    override fun onTransitionStart(transition: Transition) {
                        mAdapter.canAutoPlay = false
                    }

                    override fun onTransitionEnd(transition: Transition) {
                        toolbarLayout.alpha = 0f
                        toolbarLayout.visibility = View.VISIBLE
                        toolbarLayout.animate().apply {
                            alpha(1f)
                            interpolator = AccelerateInterpolator()
                        }.start()
                        mAdapter.canAutoPlay = true
                        val item = currentItem
                        if (item != null && item is VideoItem) {
                            if (isAdded && !isDetached) {
                                val detailFragment =
                                    childFragmentManager.findFragmentByTag("f" + mAdapter.getItemId(mCurrentIndex)) as? DetailFragment
                                if (detailFragment != null && !detailFragment.isDetached) {
                                    detailFragment.pendingStart = true
                                    delayHandler.sendEmptyMessageDelayed(UiHandler.WHAT_AUTO_PLAY_VIDEO, 2000)
                                }
                            }
                        }
                    }

                    override fun onTransitionCancel(transition: Transition) {}

                    override fun onTransitionPause(transition: Transition) {}

                    override fun onTransitionResume(transition: Transition) {}
                }
                // The listener goes on the window's shared-element enter transition. When the
                // window has none, no listener is added.
                activity.window.sharedElementEnterTransition?.addListener(listener)
            }
        }
        delayHandler = UiHandler(Looper.getMainLooper(), this)
    }

    /**
     * Marks the checkbox selected when an item with the current page's id is in mSelectedList. Ids
     * are compared, so a different instance of the same item still counts.
     */
    fun updateCheckBox() {
        if (mMediaList.isNotEmpty()) {
            if (mCurrentIndex >= 0 && mCurrentIndex < mMediaList.size) {
                val item = mMediaList[mCurrentIndex]
                var isSelected = false
                for (selected in mSelectedList) {
                    if (selected.id == item.id) {
                        isSelected = true
                        break
                    }
                }
                checkBox.isSelected = isSelected
            }
        }
    }

    /**
     * Sends the item's share URI with its own MIME type through a chooser, then counts a click on
     * the item through addMediaClickTimes.
     */
    override fun onShare() {
        val item = currentItem
        if (item != null) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_STREAM, item.getShareUri(context))
            intent.type = item.mimeType
            val ctx = context
            if (ctx != null) {
                ctx.startActivity(Intent.createChooser(intent, context?.getString(R.string.cgallery_share)))
            }
            if (mCurrentIndex >= 0 && mCurrentIndex < mMediaList.size) {
                // The click is counted even when no context was available to start the chooser.
                viewModel.addMediaClickTimes(mMediaList[mCurrentIndex])
            }
        }
    }

    /**
     * Builds the chrome for either picker or detail mode from one layout, colouring everything
     * from darkTheme. Toolbars, bars, gradients and the banner container are found here, while the
     * pager's adapter is only set in onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_gallery_detail, container, false)
        if (pickerMode) {
            rootView.setBackgroundColor(ContextCompat.getColor(rootView.context, R.color.cgallery_zoom_statusbar_color))
        } else {
            rootView.setBackgroundColor(
                ContextCompat.getColor(
                    rootView.context,
                    if (darkTheme) R.color.dark_fragment_detail_item_bg else R.color.fragment_detail_item_bg
                )
            )
        }
        mViewPager = rootView.findViewById(R.id.pager)!!

        mBottomBar = rootView.findViewById(R.id.cgallery_detail_bottom)!!
        mBottomBar.mBottomBarClickCallback = this

        pickerToolBar = rootView.findViewById(R.id.cgallery_picker_zoom_toolbar)!!

        detailToolBar = rootView.findViewById(R.id.cgallery_detail_toolbar)!!

        // The same color resource backs the detail toolbar, the bottom bar and, in full screen
        // outside the picker, the status bar placeholder.
        val toolbarColor = if (darkTheme) R.color.dark_cgallery_detail_toolbar_color else R.color.cgallery_detail_toolbar_color
        detailToolBar.setBackgroundResource(toolbarColor)
        mBottomBar.setBackgroundResource(toolbarColor)

        mPrivateContainer = rootView.findViewById(R.id.detail_private_container)!!

        selectTitle = rootView.findViewById(R.id.cgallery_picker_zoom_title2)!!
        val mIndexShower = rootView.findViewById<AppCompatTextView>(R.id.tv_index_shower)!!

        mTitle = rootView.findViewById(R.id.tv_title)!!

        mSubTitle = rootView.findViewById(R.id.tv_subtitle)!!

        mTitle.setTextColor(ContextCompat.getColor(mTitle.context, if (darkTheme) R.color.dark_detail_title else R.color.detail_title))
        mSubTitle.setTextColor(ContextCompat.getColor(mSubTitle.context, if (darkTheme) R.color.dark_detail_subtitle else R.color.detail_subtitle))

        checkBox = rootView.findViewById(R.id.cgallery_picker_zoom_check2)!!

        singleSelectConfirm = rootView.findViewById(R.id.cgallery_picker_zoom_select2)!!

        giftSwitchView = rootView.findViewById(R.id.iv_gift_cover)!!
        GiftSwitchHelper.setup(giftSwitchView)

        if (DeviceChecker.isGiftEnabled() && !GiftUtils.isPremium()) {
            giftSwitchView.visibility = View.VISIBLE
            GiftUtils.showGift(activity, giftSwitchView)
        }
        toolbarLayout = rootView.findViewById(R.id.toolbar_layout)!!

        mMoreWindowAttachView = rootView.findViewById(R.id.toolbar_menu_more_window_attach_view)!!

        val orientation = resources.configuration.orientation

        val context = mTitle.context
        val statusBarHeightId =
            context.resources.getIdentifier("status_bar_height", "dimen", "android")

        var statusSize = 0
        if (statusBarHeightId > 0) {
            statusSize = context.resources.getDimensionPixelSize(statusBarHeightId)
        }
        // The background starts fully opaque. The dismiss drag lowers its alpha and onCancel
        // restores it.
        val background = rootView.background
        if (background != null) {
            background.alpha = 255
        }
        // Picker: only the picker toolbar shows. Single select offers a confirm button in place of
        // the checkbox and title. Picker navigation uses ViewActionClickListener mode 0 and the
        // detail toolbar uses mode 2.
        if (pickerMode) {
            mBottomBar.visibility = View.GONE
            detailToolBar.visibility = View.GONE
            pickerToolBar.visibility = View.VISIBLE

            if (singleSelect) {
                checkBox.visibility = View.GONE
                singleSelectConfirm.visibility = View.VISIBLE
                selectTitle.visibility = View.GONE
            } else {
                checkBox.visibility = View.VISIBLE
                singleSelectConfirm.visibility = View.GONE
            }
            pickerToolBar.setNavigationOnClickListener(
                ViewActionClickListener(
                    this,
                    0
                )
            )
        } else {
            detailToolBar.visibility = View.VISIBLE
            pickerToolBar.visibility = View.GONE
            detailToolBar.setNavigationIcon(if (darkTheme) R.drawable.common_btn_back_black_dark else R.drawable.common_btn_back_black)
            detailToolBar.setNavigationOnClickListener(
                ViewActionClickListener(
                    this,
                    2
                )
            )

            val infoItem = detailToolBar.menu.findItem(R.id.cgallery_detail_action_info)
            infoItem.setIcon(if (darkTheme) R.drawable.cgallery_ic_info_dark else R.drawable.cgallery_ic_info)
            val mainMenuItem = detailToolBar.menu.findItem(R.id.cgallery_detail_action_main)
            mainMenuItem.setIcon(if (darkTheme) R.drawable.cgallery_ic_photo_dark else R.drawable.cgallery_ic_photo)
            favoriteMenuItem = detailToolBar.menu.findItem(R.id.cgallery_detail_action_favorite)

            detailToolBar.setOnMenuItemClickListener(menuClickListener)
            if (DeviceChecker.isGiftEnabled() && !GiftUtils.isPremium()) {
                giftSwitchView.visibility = View.VISIBLE
                GiftUtils.showGift(activity, giftSwitchView)
            } else {
                giftSwitchView.visibility = View.GONE
            }
        }
        mBottomBar.mIsSimpleMode = isSimpleMode
        mBottomBar.mContainPrivate = containPrivate
        checkBox.setOnClickListener(this)
        singleSelectConfirm.setOnClickListener(this)
        mVideoLayout = rootView.findViewById(R.id.video_layout)!!
        muteBtn = rootView.findViewById(R.id.cgallery_detail_video_mute)!!
        muteBtn.setOnClickListener(this)
        // Restores the sound choice that onPause saved.
        muteBtn.isSelected = mMuteEnabled
        playBtn = rootView.findViewById(R.id.cgallery_detail_video_playVideo)!!
        if (pickerMode) {
            playBtn.visibility = View.GONE
        }

        playBtn.setOnClickListener(this)
        pickerPlayBtn = rootView.findViewById(R.id.cgallery_play_btn)!!
        pickerPlayBtn.setOnClickListener(this)

        progressLayout = rootView.findViewById(R.id.video_progress_layout)!!
        currentTimeText = rootView.findViewById(R.id.video_progress_current_time)!!

        totalTimeText = rootView.findViewById(R.id.video_progress_total_time)!!

        videoProgress = rootView.findViewById(R.id.video_progress)!!

        videoProgress.setOnSeekBarChangeListener(seekListener)
        label = rootView.findViewById(R.id.detail_label)!!

        bottomGradientViewBanner = rootView.findViewById(R.id.bottom_bar_gradient_banner)!!

        // Initial gradient visibility comes from the layout. These flags drive hideControls and
        // showControls.
        hasBannerGradient = bottomGradientViewBanner.visibility == View.VISIBLE

        bottomGradientViewNavi = rootView.findViewById(R.id.bottom_bar_gradient_navi)!!

        hasNaviGradient = bottomGradientViewNavi.visibility == View.VISIBLE

        toolbarGradientView = rootView.findViewById(R.id.toolbar_gradient)!!

        hasToolbarGradient = toolbarGradientView.visibility == View.VISIBLE

        bannerAdLayout = rootView.findViewById(R.id.detail_bannerAd)!!

        // Called after bannerAdLayout is found, since it shows or hides the banner by orientation.
        updateToolbarMenu()
        // When mShowPrivate is set, the PIN screen opens over the detail and goes on the activity
        // back stack. The back handler hides the container and pops it.
        if (mShowPrivate) {
            mPrivateContainer.visibility = View.VISIBLE
            val mPinFragment2 = PinFragment.newInstance(true, arguments)
            mPinFragment2.pinCallback = this
            if (activity is AppCompatActivity) {
                // Added to the activity's fragment manager rather than childFragmentManager, so
                // the PIN screen sits on the activity back stack.
                val manager = (activity as AppCompatActivity).supportFragmentManager
                val transaction = manager.beginTransaction()
                transaction.add(R.id.detail_private_container, mPinFragment2)
                transaction.addToBackStack(PinFragment::class.simpleName)
                transaction.commitAllowingStateLoss()
            }
        }
        // In a full-screen host the toolbar is pushed down by the status bar height, and a view of
        // that height is added at the top: translucent black in the picker, the toolbar color
        // otherwise.
        if (activity is FullScreenActivity) {
            if ((activity as FullScreenActivity).fullScreen) {
                val fullStatusBarHeight = StatusBarHelper.getStatusBarHeight(requireActivity())
                val layoutParams = toolbarLayout.layoutParams
                if (layoutParams is RelativeLayout.LayoutParams) {
                    layoutParams.topMargin = fullStatusBarHeight
                }
                toolbarLayout.layoutParams = layoutParams
                toolbarLayout.fitsSystemWindows = false
                val statusBarHolder = View(activity)
                val holderLayoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    fullStatusBarHeight
                )
                statusBarHolder.layoutParams = holderLayoutParams
                if (pickerMode) {
                    statusBarHolder.setBackgroundColor(Color.parseColor("#90000000"))
                } else {
                    statusBarHolder.setBackgroundResource(toolbarColor)
                }
                (rootView as? ViewGroup)?.addView(statusBarHolder)
                statusBarOverlay = statusBarHolder
            }
        }
        return rootView
    }

    /**
     * Fills the picker title with the number of selected items.
     */
    fun updateSelectTitle() {
        selectTitle.text = getString(R.string.other_project_music_eq_selected_s, mSelectedList.size.toString())
    }

    /**
     * Empties the banner container before destroying the ad view.
     */
    override fun onDestroy() {
        super.onDestroy()
        bannerAdLayout.removeAllViews()
        bannerAd?.destroy()
    }

    /**
     * Removes the item's id and the item from the mAdapter and refreshes it. If mMediaList is then
     * empty, the screen is left through back navigation. Otherwise showPage re-runs for the same
     * index so titles, favourite icon and video controls follow whatever item now sits there.
     */
    fun removeItem(item: MediaItem) {
        // The adapter's ids are Long, so the item's id is widened before it is removed.
        mAdapter.itemIds.remove(item.id.toLong())
        mMediaList.remove(item)
        mAdapter.notifyDataSetChanged()
        if (mMediaList.isEmpty()) {
            // With nothing left to show, the activity's back handling runs, which reaches the back
            // callback registered in onCreate.
            activity?.onBackPressed()
        } else {
            showPage(mCurrentIndex)
        }
    }

    /**
     * Shows a rename dialog filled with the name minus its extension and the cursor at the end.
     * Confirm is handed to RenameDialogClickListener. An empty field disables confirm and hides
     * the clear button. With no context or current item nothing is shown.
     */
    override fun onRename() {
        val context = context
        if (context != null) {
            val item = currentItem
            if (item != null) {
                val view = LayoutInflater.from(context).inflate(R.layout.cgallery_dialog_rename_layout, null)
                view.setBackgroundResource(if (darkTheme) R.drawable.dark_dialog_rename_bg else R.drawable.dialog_rename_bg)
                val renameTitle = view.findViewById<AppCompatTextView>(R.id.cgallery_dialog_rename_title)!!
                renameTitle.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        if (darkTheme) R.color.dark_dialog_rename_title else R.color.dialog_rename_title
                    )
                )
                val editText = view.findViewById<AppCompatEditText>(R.id.cgallery_dialog_rename_edit)!!
                editText.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        if (darkTheme) R.color.dark_dialog_rename_input else R.color.dialog_rename_input
                    )
                )
                editText.setHint(R.string.cgallery_hint_input_item_name)
                val deleteBtn = view.findViewById<AppCompatImageView>(R.id.cgallery_input_name_delete)!!
                val tips = view.findViewById<AppCompatTextView>(R.id.cgallery_dialog_rename_tips)!!
                val confirm = view.findViewById<AppCompatTextView>(R.id.cgallery_input_name_confirm)!!
                val cancel: TextView = view.findViewById<AppCompatTextView>(R.id.cgallery_input_name_cancel)!!
                val displayName = item.displayName
                if (displayName != null) {
                    val name = FileNameUtils.getBaseName(displayName)
                    // Example: "photo.jpg" is shown as "photo" with the cursor after the "o". A
                    // null display name leaves the field empty and the clear button hidden.
                    editText.setText(name)
                    if (name != null) {
                        editText.setSelection(name.length)
                    }
                    deleteBtn.visibility = View.VISIBLE
                }
                deleteBtn.setOnClickListener(RenameClearListener(editText, deleteBtn, tips, 0))
                editText.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                    override fun afterTextChanged(s: Editable?) {
                        val empty = s.isNullOrEmpty()
                        deleteBtn.visibility = if (empty) View.GONE else View.VISIBLE
                        confirm.isEnabled = !empty
                    }
                })
                val dialog = CenteredDialog(
                    context,
                    if (darkTheme) R.style.cgallery_MaterialComponents_MaterialAlertDialogDark else R.style.cgallery_MaterialComponents_MaterialAlertDialog
                )
                dialog.setCancelable(true)
                dialog.setContentView(view)
                dialog.show()
                // The window background is cleared so only the layout's own background shows
                // around the content.
                val window = dialog.window
                if (window != null) {
                    val decorView = window.decorView
                    decorView?.setBackgroundResource(0)
                }
                editText.isFocusable = true
                editText.isFocusableInTouchMode = true
                editText.requestFocus()
                cancel.setOnClickListener(DismissClickListener(dialog, 3))
                confirm.setOnClickListener(RenameDialogClickListener(editText, this, item, context, dialog))
            }
        }
    }

    /**
     * Landscape hides the banner and bottom bar and leaves the menu actions as they are. Portrait
     * hides share, edit, favourite, delete, more, decrypt and restore from the toolbar and shows
     * the banner. The flip item is hidden only when SDK_INT equals O.
     */
    fun updateToolbarMenu() {
        val orientation = detailToolBar.context.resources.configuration.orientation
        val menu = detailToolBar.menu
        if (menu != null) {
            val shareItem = menu.findItem(R.id.cgallery_detail_action_share)
            val editItem = menu.findItem(R.id.cgallery_detail_action_edit)
            val favoriteItem = menu.findItem(R.id.cgallery_detail_action_favorite)
            val deleteItem = menu.findItem(R.id.cgallery_detail_action_delete)
            val moreItem = menu.findItem(R.id.cgallery_detail_action_more)
            val flipItem = menu.findItem(R.id.cgallery_detail_action_scree_flip)
            val restoreItem = menu.findItem(R.id.cgallery_detail_action_restore)
            val decryptItem = menu.findItem(R.id.cgallery_detail_action_decryption)
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                flipItem.isVisible = false
            }
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bannerAdLayout.visibility = View.GONE
                mBottomBar.visibility = View.GONE
            } else {
                shareItem.isVisible = false
                editItem.isVisible = false
                favoriteItem.isVisible = false
                deleteItem.isVisible = false
                moreItem.isVisible = false
                decryptItem.isVisible = false
                restoreItem.isVisible = false
                bannerAdLayout.visibility = View.VISIBLE
            }
            // A mRotationSetting of 0 shows the plain rotate icon. Any other value shows lock or
            // unlock depending on the item's checked state.
            if (mRotationSetting == 0) {
                flipItem.setIcon(R.drawable.ic_gallery4_ic_nav_rotation_rotate)
            } else {
                flipItem.setIcon(
                    if (flipItem.isChecked) R.drawable.ic_gallery4_ic_nav_rotation_lock
                    else R.drawable.ic_gallery4_ic_nav_rotation_unlock
                )
            }
        }
    }

    /**
     * Unregisters the receiver with the current context, then drops any queued auto-play so the
     * handler cannot start a video after detach.
     */
    override fun onDetach() {
        displayReceiver?.let { requireContext().unregisterReceiver(it) }
        displayReceiver = null
        super.onDetach()
        delayHandler.removeMessages(UiHandler.WHAT_AUTO_PLAY_VIDEO)
    }

    /**
     * Enters slide mode and schedules the first auto step after delayMillis, rebuilding the
     * indices only when they are empty. Then the current page's video is started if it is not
     * already playing, and the controller is marked playing whenever a video runs.
     */
    fun startSlideShow() {
        val controller = mSlideController
        if (controller != null) {
            if (controller.allIndices.isEmpty()) {
                controller.refreshIndices()
            }
            // onAutoScrollStopped is the call that switches the screen into slide mode here.
            controller.listener?.onAutoScrollStopped()
            controller.handler.postDelayed(controller.autoPlayRunnable, controller.delayMillis)
        }
        val detailFragment = childFragmentManager.findFragmentByTag("f" + mAdapter.getItemId(mCurrentIndex))
        if (detailFragment is DetailFragment) {
            if (!detailFragment.videoView.isPlaying()) {
                val item = currentItem
                if (item != null && item is VideoItem) {
                    mSlideController?.isPlaying = true
                    detailFragment.startVideo()
                }
            } else {
                mSlideController?.isPlaying = true
            }
        }
    }

    /**
     * After a correct PIN the container hides and the current item is moved to private.
     */
    override fun onPinVerified() {
        mPrivateContainer.visibility = View.GONE
        val item = currentItem
        if (item != null) {
            viewModel.moveToPrivate(listOf(item), this)
        }
    }

    /**
     * Prints the item's image scaled to fit, under its display name or the fallback print string.
     */
    override fun onPrint() {
        val item = currentItem
        if (item != null) {
            val act = activity
            if (act != null) {
                val printHelper = PrintHelper(act)
                printHelper.scaleMode = PrintHelper.SCALE_MODE_FIT
                var name = item.displayName
                if (name == null) {
                    name = act.getString(R.string.fenvaro_print)
                }
                val uri = item.getItemUri()
                printHelper.printBitmap(name, uri)
            }
        }
    }

    /**
     * Saves the sound choice. For a video page it then silences the player, abandons audio focus
     * and resets both buttons to unselected.
     */
    override fun onPause() {
        super.onPause()
        mMuteEnabled = muteBtn.isSelected
        val item = currentItem
        if (item != null && item is VideoItem) {
            muteBtn.isSelected = false
            pickerPlayBtn.isSelected = false
            val detailFragment =
                childFragmentManager.findFragmentByTag("f" + mAdapter.getItemId(mCurrentIndex))
            if (detailFragment is DetailFragment) {
                audioManager?.abandonAudioFocus(null)
                detailFragment.setVideoMuted(true)
            }
        }
    }

    /**
     * Publishes the current index instead of writing to outState: countLiveData in the picker,
     * progressLiveData otherwise. onViewCreated observes those same holders with
     * MediaListObserver2 modes 1 and 2.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (pickerMode) {
            GalleryLiveDataHolder.countLiveData.postValue(mCurrentIndex)
        } else {
            GalleryLiveDataHolder.progressLiveData.postValue(mCurrentIndex)
        }
    }

    /**
     * Under scoped storage the originals need a delete request (code 9) before the page can go, so
     * the moved items are parked in pickedList. Otherwise the page is removed and the items
     * dropped from the view model at once.
     */
    override fun onPrivateMoved(mediaList: List<MediaItem>) {
        if (StorageHelper.isScopedStorage()) {
            pickedList.clear()
            pickedList.addAll(mediaList)
            requestDelete(toUriList(pickedList), 9)
        } else {
            val item = currentItem
            if (item != null) {
                removeItem(item)
            }
            viewModel.removeMediaItems(mediaList)
        }
    }

    /**
     * Wires the adapter, page changes and slide controller, subscribes to GalleryLiveDataHolder,
     * and loads the banner.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mAdapter =
            DetailPagerAdapter(
                childFragmentManager,
                viewLifecycleOwner.lifecycle,
                mMediaList,
                pagerCallback,
                dismissListener,
                enableDrag
            )
        mViewPager.adapter = mAdapter
        // Keeps one page on each side of the current one loaded.
        mViewPager.offscreenPageLimit = 1
        mViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                showPage(position)
            }
        })
        // The slide controller shares mViewPager and mMediaList, and it enters and leaves slide
        // mode through slideCallback.
        val controller = AutoPlayController(slideShowSetting, mViewPager, mMediaList, slideCallback)
        mSlideController = controller
        controller.showSettings = slideShowShown
        mBottomBar.mSlideController = controller
        if (!containShareAnimator) {
            toolbarLayout.alpha = 0f
            toolbarLayout.visibility = View.VISIBLE
            toolbarLayout.animate().apply {
                alpha(1f)
                interpolator = AccelerateInterpolator()
            }.start()
            mAdapter.canAutoPlay = true
            // The main-screen item is shown only on this path, where there is no shared-element
            // animation.
            if (detailAction == 1 || detailAction == 2) {
                val mainMenu = detailToolBar.menu?.findItem(R.id.cgallery_detail_action_main)
                mainMenu?.isVisible = true
            }
        }
        // The picker follows the selection and its index, and the detail follows its index. Both
        // follow the media list. Every observer is tied to the view lifecycle.
        if (pickerMode) {
            GalleryLiveDataHolder.selectedMediaLiveData.observe(viewLifecycleOwner, MediaListObserver2(this, 0))
            GalleryLiveDataHolder.countLiveData.observe(viewLifecycleOwner, MediaListObserver2(this, 1))
        } else {
            GalleryLiveDataHolder.progressLiveData.observe(viewLifecycleOwner, MediaListObserver2(this, 2))
        }
        GalleryLiveDataHolder.mediaItemsLiveData.observe(viewLifecycleOwner, MediaListObserver2(this, 3))
        val act = activity
        if (act != null) {
            ActivityCompat.setEnterSharedElementCallback(act, SharedTransitionCallback(this))
        }

        val applicationContext = requireContext().applicationContext
        // The banner is built with the application context. Once an ad shows, the banner gradient
        // replaces the navigation gradient, the flags follow so hiding and showing stay in step,
        // and the navigation bar takes the bottom bar color.
        bannerAd = AdsHelper.getInstance().createBannerAd(
            applicationContext,
            bannerAdLayout,
            object : AdShownCallback {
                override fun onAdShown() {
                    val navigationColor = if (darkTheme) R.color.dark_cgallery_detail_bottom_bar_color
                    else R.color.cgallery_detail_bottom_bar_color
                    bottomGradientViewNavi.visibility = View.GONE
                    bottomGradientViewBanner.visibility = View.VISIBLE
                    hasBannerGradient = true
                    hasNaviGradient = false
                    val activity = activity
                    if (activity != null) {
                        activity.window.navigationBarColor = ContextCompat.getColor(activity, navigationColor)
                    }
                }
            })
    }

    /**
     * Hides the chrome for slide mode: toolbars, bottom bar, banner, gradients and status bar
     * overlay. It shows the label and switches the background to the zoom color. The window flag
     * is added only for a FullScreenActivity that is not already full-screen.
     */
    fun hideControls() {
        activity?.let { activity ->
            val window = activity.window ?: return
            if (activity is FullScreenActivity) {
                if (!activity.fullScreen) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                }
            }
            if (pickerMode) {
                pickerToolBar.visibility = View.GONE
            }
            detailToolBar.visibility = View.INVISIBLE
            mBottomBar.visibility = View.GONE
            label.visibility = View.VISIBLE

            view?.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.cgallery_zoom_statusbar_color
                )
            )

            bannerAdLayout.visibility = View.GONE
            // Video controls are hidden only when the index is in range and points at a video.
            if (mCurrentIndex >= 0 && mCurrentIndex < mMediaList.size && mMediaList[mCurrentIndex] is VideoItem) {
                mVideoLayout.visibility = View.INVISIBLE
            }
            if (hasBannerGradient) {
                bottomGradientViewBanner.visibility = View.GONE
            }
            if (hasNaviGradient) {
                bottomGradientViewNavi.visibility = View.GONE
            }
            if (hasToolbarGradient) {
                toolbarGradientView.visibility = View.GONE
            }
            // Hide status bar placeholder overlay
            statusBarOverlay?.visibility = View.GONE
        }
    }

    /**
     * Reverse of hideControls. The bottom bar, banner and window flag come back only outside
     * landscape, and the bar and banner never in the picker. It expects mCurrentIndex to be inside
     * mMediaList, since the first check indexes it without a range test.
     */
    fun showControls() {
        activity?.let { activity ->
            val window = activity.window ?: return
            if (mMediaList[mCurrentIndex] is VideoItem) {
                mVideoLayout.visibility = View.VISIBLE
            }
            if (hasBannerGradient) {
                bottomGradientViewBanner.visibility = View.VISIBLE
            }
            if (hasNaviGradient) {
                bottomGradientViewNavi.visibility = View.VISIBLE
            }
            if (hasToolbarGradient) {
                toolbarGradientView.visibility = View.VISIBLE
            }

            label.visibility = View.GONE
            view?.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (darkTheme) R.color.dark_fragment_detail_item_bg else R.color.fragment_detail_item_bg
                )
            )

            if (pickerMode) {
                pickerToolBar.visibility = View.VISIBLE
            } else {
                detailToolBar.visibility = View.VISIBLE
            }

            if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                if (activity is FullScreenActivity) {
                    if (!activity.fullScreen) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    }
                }
                if (!pickerMode) {
                    mBottomBar.visibility = View.VISIBLE
                    bannerAdLayout.visibility = View.VISIBLE
                }
            }
            // Show status bar placeholder overlay
            statusBarOverlay?.visibility = View.VISIBLE
        }
    }

    /**
     * Walks every index, but only pages whose fragments currently exist are changed. Images switch
     * between the zoomable view and the non-scaling one. Videos get a DelayedVideoAction posted on
     * their video view.
     */
    fun setFragmentsSlideMode(isSlideMode: Boolean) {
        if (isAdded && !isDetached) {
            var i = 0
            val size = mMediaList.size
            while (i < size) {
                val detailFragment =
                    childFragmentManager.findFragmentByTag("f" + mAdapter.getItemId(i))
                if (detailFragment != null && detailFragment is DetailFragment) {
                    detailFragment.slideShow = isSlideMode
                    val item = detailFragment.mediaItem
                    if (item is ImageItem) {
                        if (isSlideMode) {
                            detailFragment.imageViewNoScale.visibility = View.VISIBLE
                            detailFragment.imageView.visibility = View.GONE
                        } else {
                            detailFragment.imageView.visibility = View.VISIBLE
                            if (!detailFragment.imageLoaded) {
                                // When leaving slide mode with the image not yet loaded, the
                                // non-scaling view stays shown and VideoViewRunnable mode 2 is
                                // posted 300 ms later.
                                detailFragment.view?.postDelayed(DetailFragment.VideoViewRunnable(detailFragment, 2), 300L)
                            } else {
                                detailFragment.imageViewNoScale.visibility = View.GONE
                            }
                        }
                    } else if (item is VideoItem) {
                        detailFragment.videoView.post(
                            DelayedVideoAction(
                                detailFragment,
                                isSlideMode
                            )
                        )
                    }
                }
                i++
            }
        }
    }

    /**
     * With slideShowShown, the dialog's checkboxes are locked by what the list holds. Only images:
     * image on, video off. Only videos: the reverse. Both: the saved choices, defaulting to true.
     * Neither: both off. The fragment is the dialog's listener. Without slideShowShown the slide
     * show starts at once.
     */
    override fun onSlideShow() {
        if (slideShowShown) {
            val dialog = SlideShowSettingDialog(context)
            dialog.hasPhotos = mContainImage
            if (!dialog.hasPhotos) {
                dialog.containImageView.setCheck(false)
            } else {
                dialog.containImageView.setCheck(dialog.preferences.getBoolean("key-contain-image", true))
            }
            dialog.hasVideos = mContainVideo
            if (!dialog.hasVideos) {
                dialog.containVideoView.setCheck(false)
                if (dialog.hasPhotos) {
                    dialog.containImageView.setCheck(true)
                }
            } else {
                if (!dialog.hasPhotos) {
                    dialog.containVideoView.setCheck(true)
                } else {
                    dialog.containVideoView.setCheck(dialog.preferences.getBoolean("key-contain-video", true))
                }
            }
            dialog.setListener(this)
            dialog.show2()
        } else {
            startSlideShow()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.cgallery_picker_zoom_check2 -> {
                // Toggles the current item in the selection. Example: maxPicked 3 with 3 already
                // selected ignores a new pick, but removal still works. EventBus gets
                // MediaItemEvent 1 on removal and 0 on addition.
                val item = mMediaList[mCurrentIndex]
                if (mSelectedList.contains(item)) {
                    mSelectedList.remove(item)
                    EventBus.getDefault().post(MediaItemEvent(1, item))
                } else {
                    var selectable = true
                    if (maxPicked != null && mSelectedList.size >= maxPicked!!) {
                        selectable = false
                    }
                    if (selectable) {
                        mSelectedList.add(item)
                        EventBus.getDefault().post(MediaItemEvent(0, item))
                    }
                }

                // A fresh copy is published, so later edits to mSelectedList do not change the list
                // an observer already received.
                val copySelectedList = arrayListOf<MediaItem>()
                copySelectedList.addAll(mSelectedList)
                GalleryLiveDataHolder.selectedMediaLiveData.setValue(copySelectedList)
                updateCheckBox()
                updateSelectTitle()
            }

            R.id.cgallery_detail_video_mute -> {
                // Selected means sound on. Turning sound on requests music-stream focus, turning
                // it off abandons focus, and the player is muted by the inverse of the selected
                // state.
                val muted = muteBtn.isSelected
                muteBtn.isSelected = !muted
                val item = currentItem
                if (item != null) {
                    if (item is VideoItem) {
                        val detailFragment =
                            childFragmentManager.findFragmentByTag("f" + mAdapter.getItemId(mCurrentIndex))
                        if (detailFragment is DetailFragment) {
                            if (muteBtn.isSelected) {
                                audioManager?.requestAudioFocus(
                                    null,
                                    AudioManager.STREAM_MUSIC,
                                    AudioManager.AUDIOFOCUS_GAIN
                                )
                            } else {
                                audioManager?.abandonAudioFocus(null)
                            }
                            detailFragment.setVideoMuted(!muteBtn.isSelected)
                        }
                    }
                }
            }

            // Pauses the inline player and opens the current video in SimpleVideoActivity with its
            // URI and, when known, its name as extra_title.
            R.id.cgallery_detail_video_playVideo -> {
                val item = currentItem
                if (item != null) {
                    if (item is VideoItem) {
                        val detailFragment =
                            childFragmentManager.findFragmentByTag("f" + mAdapter.getItemId(mCurrentIndex))
                        if (detailFragment != null && detailFragment is DetailFragment) {
                            detailFragment.pauseVideo()
                        }
                        val activity = activity
                        if (activity != null) {
                            val intent = Intent(activity, SimpleVideoActivity::class.java)
                            val uri = item.getUri()!!
                            intent.data = uri
                            val title = item.displayName
                            if (title != null) {
                                intent.putExtra("extra_title", title)
                            }
                            startActivity(intent, null)
                        }
                    }
                }
            }

            // Single select: posts the item as picked and closes with no transition animation.
            R.id.cgallery_picker_zoom_select2 -> {
                val item = mMediaList[mCurrentIndex]
                EventBus.getDefault().post(MediaItemEvent(0, item))
                activity?.overridePendingTransition(0, 0)
                activity?.finish()
            }

            R.id.cgallery_play_btn -> {
                // The labelled block lets the pause path leave early, yet the toggle and the
                // hiding below still run. Example: button selected and video playing pauses it.
                // Any other state starts a stopped video and shows its video view.
                run playToggle@{
                    if (currentItem is VideoItem) {
                        val detailFragment =
                            childFragmentManager.findFragmentByTag("f" + mAdapter.getItemId(mCurrentIndex))
                        if (detailFragment is DetailFragment) {
                            if (view!!.isSelected) {
                                if (detailFragment.videoView.isPlaying()) {
                                    detailFragment.pauseVideo()
                                    return@playToggle
                                }
                            }
                            if (detailFragment.mediaItem is VideoItem) {
                                if (!detailFragment.videoView.isPlaying()) {
                                    detailFragment.videoView.start()
                                    detailFragment.fullScreenView.isSelected = true
                                    detailFragment.wasPaused = false
                                    detailFragment.imageViewNoScale.visibility = View.GONE
                                    detailFragment.videoView.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
                view!!.isSelected = !view.isSelected
                pickerPlayBtn.visibility = View.GONE
            }
        }
    }

    /**
     * Only logs. The layout is not rebuilt here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.e("GalleryDetailFragment", " onConfigurationChanged ")
    }

    /**
     * Maps items to their item URIs in the same order. An empty list gives an empty list.
     */
    fun toUriList(items: List<MediaItem>): List<Uri> {
        val uriList: MutableList<Uri> = arrayListOf()
        for (item in items) {
            uriList.add(item.getItemUri())
        }
        return uriList
    }

    /**
     * Confirm dialog for decryption. Confirm goes to DialogConfirmListener with this fragment, and
     * cancel to DismissClickListener mode 0.
     */
    override fun onDecryption() {
        val context = context
        if (context != null) {
            val dialog = CenteredDialog(
                context,
                if (darkTheme) R.style.cgallery_MaterialComponents_MaterialAlertDialogDark else R.style.cgallery_MaterialComponents_MaterialAlertDialog
            )
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_decrypt_layout, null)
            view.setBackgroundResource(if (darkTheme) R.drawable.dark_dialog_decrypt_bg else R.drawable.dialog_decrypt_bg)
            val title = view.findViewById<TextView>(R.id.title)!!
            title.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (darkTheme) R.color.dark_dialog_decrypt_title else R.color.dialog_decrypt_title
                )
            )
            val detailTextColor = ContextCompat.getColor(
                context,
                if (darkTheme) R.color.dark_dialog_decrypt_content_text else R.color.dialog_decrypt_content_text
            )
            val content = view.findViewById<AppCompatTextView>(R.id.content)!!
            content.setTextColor(detailTextColor)

            view.findViewById<TextView>(R.id.confirm)!!.setOnClickListener(
                DialogConfirmListener(dialog, this)
            )
            view.findViewById<View>(R.id.cancel)!!
                .setOnClickListener(DismissClickListener(dialog, 0))
            dialog.setContentView(view)
            dialog.show()
            val window = dialog.window
            if (window != null) {
                val decorView = window.decorView
                decorView?.setBackgroundResource(0)
            }
        }
    }

    /**
     * With canBack set and the item outside the recycle bin, the item is trashed: by the system
     * trash request (code 7) under scoped storage, otherwise by moveMediaToTrash with the page
     * removed at once. In every other case it is deleted for good: a delete request (code 6), or
     * dropMedia plus page removal.
     */
    fun showDeleteDialogRequest(canBack: Boolean) {
        val item: MediaItem? = currentItem
        if (item != null) {
            if (!item.isRecycled && canBack) {
                if (StorageHelper.isScopedStorage()) {
                    val toRecycle = currentItem
                    if (toRecycle != null) {
                        val media: List<Uri> = toUriList(listOf(toRecycle))
                        val act = activity
                        if (act != null) {
                            // true asks to move the item into the trash. onRecovery passes false
                            // to take items out.
                            val trashRequest: PendingIntent = MediaStore.createTrashRequest(
                                act.contentResolver, media, true
                            )
                            startIntentSenderForResult(
                                trashRequest.intentSender, 7, null, 0, 0, 0,
                                null
                            )
                        }
                    }
                } else {
                    viewModel.moveMediaToTrash(mutableListOf(item))
                    val item1 = currentItem
                    if (item1 != null) {
                        removeItem(item1)
                    }
                }
            } else {
                if (StorageHelper.isScopedStorage()) {
                    val toDelete = currentItem
                    if (toDelete != null) {
                        requestDelete(toUriList(listOf(toDelete)), 6)
                    }
                } else {
                    viewModel.dropMedia(mutableListOf(item))
                    val item1 = currentItem
                    if (item1 != null) {
                        removeItem(item1)
                    }
                }
            }
        }
    }

    /**
     * Asks the user through MediaStore.createDeleteRequest. The request is started from the host
     * activity with the given code.
     */
    fun requestDelete(paths: List<Uri>, code: Int) {
        val act = activity
        if (act != null) {
            val intent: PendingIntent = MediaStore.createDeleteRequest(act.contentResolver, paths)
            act.startIntentSenderForResult(intent.intentSender, code, null, 0, 0, 0, null)
        }
    }

    /**
     * Null when mCurrentIndex is outside the list, for example index 3 on a 3-item list, so
     * callers never index out of range through it.
     */
    val currentItem: MediaItem?
        get() = if (mCurrentIndex >= 0 && mCurrentIndex < mMediaList.size) {
            mMediaList[mCurrentIndex]
        } else null

    /** Puts the current page back to its still preview, as the return transition shows it. */
    fun refreshCurrentFragment() {
        val detailFragment = childFragmentManager.findFragmentByTag("f" + mAdapter.getItemId(mCurrentIndex))
        if (detailFragment is DetailFragment) {
            detailFragment.showStaticImage()
        }
    }

    /**
     * Does nothing when the current page's fragment is not created.
     */
    fun stopCurrentVideo() {
        val detailFragment = childFragmentManager.findFragmentByTag("f" + mAdapter.getItemId(mCurrentIndex))
        if (detailFragment is DetailFragment) {
            detailFragment.stopVideo()
        }
    }

    /**
     * Opens MediaDetailDialog with the current item under "media_item". Nothing opens when the
     * index is out of range.
     */
    override fun onInfo() {
        if (mCurrentIndex >= 0 && mCurrentIndex < mMediaList.size) {
            val item = mMediaList[mCurrentIndex]
            val mediaDetailSheetDialog = MediaDetailDialog()
            val bundle = Bundle()
            bundle.putParcelable("media_item", item)
            mediaDetailSheetDialog.arguments = bundle
            mediaDetailSheetDialog.show(
                childFragmentManager,
                MediaDetailDialog::class.simpleName
            )
        }
    }

    /**
     * Asks for write consent with MediaStore.createWriteRequest. It is started from this fragment,
     * so the answer reaches onActivityResult with the given code.
     */
    fun requestWritePermission(paths: List<Uri>, code: Int) {
        val act = activity
        if (act != null) {
            val intent: PendingIntent = MediaStore.createWriteRequest(
                act.contentResolver, paths
            )
            startIntentSenderForResult(intent.intentSender, code, null, 0, 0, 0, null)
        }
    }

    /**
     * Only for images, and only without scoped storage. The saved rotation runs in the view
     * model's scope while the page's view turns at once. Example: an applied 270 gives (270 + 90)
     * % 360 = 0.
     */
    override fun onRotate() {
        val item = currentItem
        if (item != null && item is ImageItem) {
            if (!StorageHelper.isScopedStorage()) {
                viewModel.viewModelScope.launch { viewModel.rotateCoroutine(item) }
                val detailFragment =
                    childFragmentManager.findFragmentByTag("f" + mAdapter.getItemId(mCurrentIndex))
                if (detailFragment != null && detailFragment is DetailFragment) {
                    if (!detailFragment.isDetached) {
                        val imageView = detailFragment.imageView
                        imageView.orientation = (imageView.appliedOrientation + 90) % 360
                    }
                }
            }
        }
    }

    /**
     * Order matters here: the pending auto-play message is dropped, and the video on the page
     * being left is paused, while mCurrentIndex still points at the old page. The fragment is
     * looked up by that old index, so moving the assignment above this block would pause the wrong
     * page.
     */
    fun showPage(index: Int) {
        // Each new page starts with the picker play button unselected.
        pickerPlayBtn.isSelected = false
        delayHandler.removeMessages(UiHandler.WHAT_AUTO_PLAY_VIDEO)
        if (mMediaList.size > 0 && mCurrentIndex < mMediaList.size) {
            if (mMediaList[mCurrentIndex] is VideoItem) {
                if (isAdded && !isDetached) {
                    val detailFragment = childFragmentManager.findFragmentByTag(
                        "f" + mAdapter.getItemId(mCurrentIndex)
                    )
                    if (detailFragment != null && detailFragment is DetailFragment) {
                        detailFragment.pauseVideo()
                    }
                }
            }
        }
        mCurrentIndex = index
        // After the switch, titles, label, favourite icon and checkbox follow the new item. For a
        // video, auto-play starts at once in slide mode and is queued 2 s later otherwise.
        if (mMediaList.isNotEmpty() && mCurrentIndex < mMediaList.size) {
            val item = currentItem
            mCurrentItem = item
            label.text = item?.label
            val item1 = mMediaList[mCurrentIndex]
            mTitle.text = item1.dateLabel
            val tsAdded = item1.dateAdded
            mSubTitle.text = TimeFormatter.formatTime(tsAdded)
            val fav = item1.isFavorite
            this.favoriteMenuItem?.setIcon(
                if (!fav)
                    R.drawable.detai_toolbar_menu_favorite else R.drawable.view_ic_favorite_selected
            )
            if (pickerMode) {
                updateCheckBox()
            } else {
                // Outside the picker an ExportRunnable is posted to the pager's message queue
                // rather than run inline.
                mViewPager.post(ExportRunnable(this))
            }
            if (mMediaList[index] is VideoItem) {
                totalTimeText.text = TimeFormatter.formatDuration(
                    (mMediaList[index] as VideoItem).duration
                )
                // Mute stays disabled until onVideoStarted reports auto play.
                muteBtn.isEnabled = false
                if (!slideMode) {
                    mVideoLayout.visibility = View.VISIBLE
                }
                if (mAdapter.isSlideMode) {
                    showVideoAuto()
                } else {
                    delayHandler.sendEmptyMessageDelayed(UiHandler.WHAT_AUTO_PLAY_VIDEO, 2000L)
                }
            } else {
                mVideoLayout.visibility = View.GONE
                // An image page clears the controller's playing flag and hides the picker play
                // button.
                mSlideController?.isPlaying = false
                pickerPlayBtn.visibility = View.GONE
            }
        }
    }

    /**
     * Hands the item to a wallpaper setter. On most builds an ACTION_ATTACH_DATA chooser with read
     * permission is used. When Build.DISPLAY contains the checked string, brand-specific wallpaper
     * screens are tried, falling back to WallpaperUtils.applyWallpaper when an intent cannot be
     * built or started.
     */
    override fun onSetAsWallpaper() {
        val context = context
        if (context != null) {
            val item = currentItem
            if (item != null) {
                val info = Build.DISPLAY
                if (info.contains("Flyme")) {
                    // A private item is read from its private path, a recycled one from its
                    // recycle path, and anything else from its normal path.
                    val path: String? = if (item.isPrivate) {
                        item.privatePath
                    } else if (item.isRecycled) {
                        item.recyclePath
                    } else {
                        item.path
                    }
                    // Reads the app's own package name to build the file provider authority
                    // packageName + ".fileprovider". A failure leaves it null.
                    val packageName: String? = synchronized(WallpaperUtils::class.java) {
                        try {
                            context.packageManager.getPackageInfo(context.packageName, 0).packageName
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    }
                    val wallpaperManager = WallpaperManager.getInstance(context)
                    val ma = Build.MANUFACTURER
                    val manufacturer = ma.lowercase(Locale.getDefault())
                    // Brand branch: the raw path is parsed as a URI and sent to an explicit
                    // wallpaper activity. An empty path or any exception goes straight to
                    // applyWallpaper.
                    if ("HUAWEI" == Build.BRAND || "HUAWEI" == ma) {
                        //华为手机
                        try {
                            if (!TextUtils.isEmpty(path)) {
                                val uri = Uri.parse(path)
                                val cn = ComponentName(
                                    "com.android.gallery3d",
                                    "com.android.gallery3d.app.Wallpaper"
                                )
                                val wallpaperIntent = Intent(Intent.ACTION_VIEW)
                                wallpaperIntent.setDataAndType(uri, "image/*")
                                wallpaperIntent.putExtra("mimeType", "image/*")
                                wallpaperIntent.component = cn
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                }
                                // 1001 matches no branch in onActivityResult, so the result is not
                                // acted on here.
                                startActivityForResult(wallpaperIntent, 1001)
                            } else {
                                WallpaperUtils.applyWallpaper(-1, false, path, wallpaperManager)
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            WallpaperUtils.applyWallpaper(-1, false, path, wallpaperManager)
                        }
                    } else {
                        // MIUI reports its version through this system property
                        var line: String?
                        var input: BufferedReader? = null
                        // Reads one line of the getprop output. An IOException counts as the
                        // property being absent.
                        try {
                            val p = Runtime.getRuntime()
                                .exec("getprop ro.miui.ui.version.name")
                            input = BufferedReader(
                                InputStreamReader(p.inputStream),
                                1024
                            )
                            line = input.readLine()
                            input.close()
                        } catch (ex: IOException) {
                            line = null
                        } finally {
                            try {
                                input?.close()
                            } catch (e: IOException) {
                            }
                        }
                        // A non-empty property sends a file-provider URI to the explicit wallpaper
                        // detail activity. An empty path or a failure to start it falls back to
                        // applyWallpaper.
                        if (!TextUtils.isEmpty(line)) {
                            //小米手机
                            try {
                                if (!TextUtils.isEmpty(path)) {
                                    val uri = WallpaperUtils.getFileUri(
                                        context,
                                        path,
                                        packageName + ".fileprovider"
                                    )
                                    val cn = ComponentName(
                                        "com.android.thememanager",
                                        "com.android.thememanager.activity.WallpaperDetailActivity"
                                    )
                                    val wallpaperIntent =
                                        Intent("miui.intent.action.START_WALLPAPER_DETAIL")
                                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    wallpaperIntent.setDataAndType(uri, "image/*")
                                    wallpaperIntent.putExtra("mimeType", "image/*")
                                    wallpaperIntent.component = cn
                                    startActivityForResult(wallpaperIntent, 1001)
                                } else {
                                    WallpaperUtils.applyWallpaper(
                                        -1,
                                        false,
                                        path,
                                        wallpaperManager
                                    )
                                }
                            } catch (e: ActivityNotFoundException) {
                                WallpaperUtils.applyWallpaper(-1, false, path, wallpaperManager)
                            } catch (e: Exception) {
                                WallpaperUtils.applyWallpaper(-1, false, path, wallpaperManager)
                            }
                        } else if (manufacturer != "vivo") {
                            val sdk = Build.VERSION.SDK_INT
                            try {
                                if (!TextUtils.isEmpty(path)) {
                                    val uri = WallpaperUtils.getFileUri(context, path, packageName + ".fileprovider")
                                    val intent = WallpaperManager
                                        .getInstance(context.applicationContext)
                                        .getCropAndSetWallpaperIntent(uri)
                                    if (sdk >= Build.VERSION_CODES.N) {
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    }
                                    startActivityForResult(intent, 1001)
                                } else {
                                    WallpaperUtils.applyWallpaper(-1, false, path, wallpaperManager)
                                }
                            } catch (e: Exception) {
                                WallpaperUtils.applyWallpaper(-1, false, path, wallpaperManager)
                            }
                        } else {
                            // The excluded manufacturer applies the wallpaper directly, and
                            // failures are only printed.
                            try {
                                WallpaperUtils.applyWallpaper(-1, false, path, wallpaperManager)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                } else {
                    val intent = Intent(Intent.ACTION_ATTACH_DATA)
                    intent.setDataAndType(item.getUri(), item.mimeType)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivity(Intent.createChooser(intent, getString(R.string.cgallery_action_set_as)), null)
                }
            }
        }
    }

    /**
     * Only logs the received action.
     */
    inner class DisplaySettingsReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            Log.e("GalleryDetailFragment", "intent  " + intent?.action)
        }
    }

    override fun onEdit() {
        val item = currentItem
        if (item != null) {
            val proxy = PermissionChecks.getCGalleryCallbackProxy()
            if (proxy != null) {
                val callback = proxy.item
                val uri = item.getShareUri(activity)

                if (item is VideoItem) {
                    val act = activity
                    val path = item.path ?: return
                    val videoEditIntent = Intent(act, VideoEditActivity::class.java)
                    val videoPaths: ArrayList<String> = ArrayList()
                    videoPaths.add(path)
                    val mimeTypes: ArrayList<String> = ArrayList()
                    mimeTypes.add("video/*")
                    videoEditIntent.putStringArrayListExtra(
                        "data_source_path_list",
                        videoPaths
                    )
                    videoEditIntent.putStringArrayListExtra("mime_type_list", mimeTypes)

                    act!!.startActivity(videoEditIntent)

                    AdsHelper.getInstance().showInterstitialAd(act, null)
                } else if (item is ImageItem) {
                    callback.onEditImage(activity, uri, item.mimeType)
                }
            }
        }
    }

    /**
     * Under scoped storage, an item outside the recycle bin outside simple mode skips the dialog
     * and goes to the system trash request. Otherwise an in-app dialog opens, and its confirm goes
     * to UpdatePromptClickListener with checkState.
     */
    override fun onDelete() {
        val item = currentItem
        if (item != null) {
            if (StorageHelper.isScopedStorage() && !item.isRecycled && !isSimpleMode) {
                showDeleteDialogRequest(true)
            } else {
                val context = context
                if (context != null) {
                    // A BooleanRef lets the checkbox lambda and the confirm listener share one
                    // mutable flag. It starts true and, in simple mode, takes the checkbox state.
                    val checkState = Ref.BooleanRef()
                    checkState.element = true
                    val dialog = CenteredDialog(
                        context,
                        if (darkTheme) R.style.cgallery_MaterialComponents_MaterialAlertDialogDark else R.style.cgallery_MaterialComponents_MaterialAlertDialog
                    )
                    val detailTextColor =
                        ContextCompat.getColor(
                            context,
                            if (darkTheme) R.color.dark_dialog_delete_title else R.color.dialog_delete_title
                        )
                    val view: View
                    val title: TextView
                    // Simple mode uses the recycle-bin layout with a checkbox, otherwise a plain
                    // confirm layout. Both colour their title the same way.
                    if (isSimpleMode) {
                        view = LayoutInflater.from(context)
                            .inflate(R.layout.cgallery_delete_throw_recyclebin_layout, null)
                        val mCheckBox = view.findViewById<CheckBox>(R.id.delete_check)!!
                        checkState.element = mCheckBox.isChecked
                        mCheckBox.setOnCheckedChangeListener { _, isChecked ->
                            checkState.element = isChecked
                        }

                        title = view.findViewById<AppCompatTextView>(R.id.delete_title)!!

                        val mDetailTv = view.findViewById<TextView>(R.id.delete_detail)!!
                        mDetailTv.setTextColor(detailTextColor)
                    } else {
                        view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_layout, null)
                        title = view.findViewById<AppCompatTextView>(R.id.title)!!
                        val detailColor =
                            ContextCompat.getColor(
                                context,
                                if (darkTheme) R.color.dark_dialog_delete_content_text else R.color.dialog_delete_content_text
                            )
                        val content = view.findViewById<AppCompatTextView>(R.id.content)!!
                        content.setTextColor(detailColor)
                    }
                    title.setTextColor(detailTextColor)
                    view.findViewById<TextView>(R.id.confirm)!!.setOnClickListener(
                        UpdatePromptClickListener(dialog, this, checkState)
                    )
                    view.findViewById<View>(R.id.cancel)!!
                        .setOnClickListener(
                            DismissClickListener(
                                dialog,
                                1
                            )
                        )
                    view.setBackgroundResource(if (darkTheme) R.drawable.dark_dialog_delete_bg else R.drawable.dialog_delete_bg)
                    dialog.setContentView(view)
                    dialog.show()
                    val window = dialog.window
                    if (null != window) {
                        val decorView = window.decorView
                        decorView?.setBackgroundResource(0)
                    }
                }
            }
        }
    }

    /**
     * Under scoped storage this asks the system to untrash the item under code 8 and returns.
     * Otherwise a confirm dialog hands the restore to ActionClickListener.
     */
    override fun onRecovery() {
        if (StorageHelper.isScopedStorage()) {
            val toRecycle = currentItem
            if (toRecycle != null) {
                val uri = toRecycle.getUri()
                if (uri != null) {
                    val media: List<Uri> = mutableListOf(uri)
                    val act = activity
                    if (act != null) {
                        val trashRequest: PendingIntent = MediaStore.createTrashRequest(
                            act.contentResolver, media, false
                        )
                        startIntentSenderForResult(
                            trashRequest.intentSender, 8, null, 0, 0, 0,
                            null
                        )
                    }
                }
            }
            return
        }
        val context = context
        if (context != null) {
            val dialog = CenteredDialog(
                context,
                if (darkTheme) R.style.cgallery_MaterialComponents_MaterialAlertDialogDark else R.style.cgallery_MaterialComponents_MaterialAlertDialog
            )
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_recover_layout, null)
            view.setBackgroundResource(if (darkTheme) R.drawable.dark_dialog_recover_bg else R.drawable.dialog_recover_bg)
            val title = view.findViewById<TextView>(R.id.title)!!
            title.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (darkTheme) R.color.dark_dialog_recover_title else R.color.dialog_recover_title
                )
            )
            val detailTextColor = ContextCompat.getColor(
                context,
                if (darkTheme) R.color.dark_dialog_recover_content_text else R.color.dialog_recover_content_text
            )
            val content = view.findViewById<AppCompatTextView>(R.id.content)!!
            content.setTextColor(detailTextColor)
            view.findViewById<TextView>(R.id.confirm)!!.setOnClickListener(
                ActionClickListener(
                    dialog, this
                )
            )
            view.findViewById<View>(R.id.cancel)!!
                .setOnClickListener(
                    DismissClickListener(
                        dialog,
                        2
                    )
                )
            dialog.setContentView(view)
            dialog.show()
            val window = dialog.window
            if (null != window) {
                val decorView = window.decorView
                decorView?.setBackgroundResource(0)
            }
        }
    }

    /**
     * Mirrors onMoveToAlbum and differs only in its request code.
     */
    override fun onCopyToAlbum() {
        val act = activity
        if (act != null) {
            val pickerIntent = Intent(
                act,
                CGalleryPickerActivity::class.java
            )
            val support = currentItem !is ImageItem
            var bundle = arguments
            if (bundle == null) {
                bundle = Bundle()
            }
            bundle.putBoolean("key-support-movies-dir", support)
            pickerIntent.putExtras(bundle)
            pickerIntent.action = "cgallery.intent.action.ALBUM-PICK"
            startActivityForResult(pickerIntent, 3)
        }
    }

    /**
     * With a private password already saved, the item moves to private at once. Otherwise the PIN
     * fragment opens in the container with this fragment as its PinCallback, and onPinVerified
     * does the move.
     */
    override fun onDismiss2() {
        val act = activity
        if (act != null) {
            if (PrefsManager.getInstance(act.applicationContext).privatePassword != null) {
                val item = currentItem
                if (item != null) {
                    viewModel.moveToPrivate(listOf(item), this)
                }
            } else {
                mPrivateContainer.visibility = View.VISIBLE
                val pinFragment = PinFragment.newInstance(true, arguments)
                pinFragment.pinCallback = this
                if (act is AppCompatActivity) {
                    act.addFragment(
                        pinFragment,
                        R.id.detail_private_container,
                        PinFragment::class.simpleName
                    )
                }
            }
        }
    }

    /**
     * Builds a new controller for the confirmed setting, replaces mSlideController and the bottom
     * bar's reference, and starts the slide show. Its listener matches slideCallback, except that
     * leaving slide mode also shows the bottom bar.
     */
    override fun onSlideShowSettingChanged(setting: SlideShowSetting) {
        val controller = AutoPlayController(setting, mViewPager, mMediaList, object :
                AutoPlayListener {
            override fun onAutoScroll() {
                mAdapter.isSlideMode = false
                mBottomBar.visibility = View.VISIBLE
                applySlideMode(false)
                toolbarLayout.visibility = View.VISIBLE
                setFragmentsSlideMode(false)
                val itemView: View? = view
                if (itemView != null) {
                    (itemView as DetailViewGroup).inSlideMode = false
                    itemView.setOnClickListener(null)
                }
                showControls()
            }

            override fun onAutoScrollStopped() {
                mAdapter.isSlideMode = true
                mBottomBar.visibility = View.GONE
                applySlideMode(true)
                toolbarLayout.visibility = View.INVISIBLE
                setFragmentsSlideMode(true)
                val itemView: View? = view
                if (itemView != null) {
                    (itemView as DetailViewGroup).inSlideMode = true
                    itemView.setOnClickListener(fastClickListener)
                }
                hideControls()
            }
        })
        mSlideController = controller
        controller.showSettings = slideShowShown
        mBottomBar.mSlideController = controller
        startSlideShow()
    }

    /**
     * Sets favourite to the opposite of the item's current flag.
     */
    override fun onFavoriteToggle() {
        val item = currentItem
        if (item != null) {
            viewModel.setFavorite(listOf(item), !item.isFavorite)
        }
    }

    /**
     * Offers the item to any ACTION_EDIT app. API level R and above grant read only, older levels
     * read and write. With no handler, a toast names the missing editor kind.
     */
    override fun onMoreEditor() {
        val item = currentItem
        if (item != null) {
            val act = activity
            if (act != null) {
                val intent = Intent(Intent.ACTION_EDIT)
                val isImage = item is ImageItem
                if (isImage) {
                    intent.setDataAndType(item.getItemUri(), "image/*")
                } else if (item is VideoItem) {
                    intent.setDataAndType(item.getUri(), "video/*")
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                } else {
                    intent.flags =
                        (Intent.FLAG_GRANT_READ_URI_PERMISSION
                                or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                }
                try {
                    act.startActivity(intent)
                } catch (e: Exception) {
                    if (isImage) Toast.makeText(
                        act, R.string.cgallery_toast_noImageEditor,
                        Toast.LENGTH_SHORT
                    ).show() else if (item is VideoItem) {
                        Toast.makeText(act, R.string.cgallery_toast_noVideoEditor, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        }
    }

    /**
     * Removes the current page whatever toRemove holds.
     */
    override fun onMediaRemoved(toRemove: List<MediaItem>) {
        val item = currentItem
        if (item != null) {
            removeItem(item)
        }
    }

    /**
     * Copies the new path and name onto the current item only when the ids match.
     */
    override fun onRenamed(item: MediaItem) {
        val currItem = currentItem
        if (currItem != null && currItem.id == item.id) {
            currItem.path = item.path
            currItem.displayName = item.displayName
        }
    }

    /**
     * Under scoped storage the move counts as a success when oldList is as long as pickedList.
     * Otherwise removeAndAddItems runs first and success needs both lists non-empty. On success
     * the page goes, or, coming from favourites, the item takes the first moved copy's path,
     * bucket, id and date.
     */
    override fun onMoved(
        oldList: List<MediaItem>,
        newList: List<MediaItem>
    ) {
        if (StorageHelper.isScopedStorage()) {
            if (oldList.size == pickedList.size) {
                Toast.makeText(context, R.string.cgallery_toast_move_success,
                    Toast.LENGTH_SHORT).show()
                if (!isFromFavorite) {
                    val item = currentItem
                    if (item != null) {
                        removeItem(item)
                    }
                } else {
                    // update favorite dest media
                    val item = currentItem
                    if (item != null) {
                        val newItem = newList[0]
                        item.path = newItem.path
                        item.bucketId = newItem.bucketId
                        item.bucketName = newItem.bucketName
                        item.id = newItem.id
                        item.dateAdded = newItem.dateAdded
                    }
                }
            }
        } else {
            viewModel.removeAndAddItems(oldList, newList)
            if (oldList.isNotEmpty() && newList.isNotEmpty()) {
                Toast.makeText(context, R.string.cgallery_toast_move_success,
                    Toast.LENGTH_SHORT).show()
                if (!isFromFavorite) {
                    val item = currentItem
                    if (item != null) {
                        removeItem(item)
                    }
                } else {
                    // update favorite dest media
                    val item = currentItem
                    if (item != null) {
                        val newItem = newList[0]
                        item.path = newItem.path
                        item.bucketId = newItem.bucketId
                        item.bucketName = newItem.bucketName
                        item.id = newItem.id
                        item.dateAdded = newItem.dateAdded
                    }
                }
            }
        }
        // The picker play button is reset whatever the outcome.
        pickerPlayBtn.isSelected = false
    }

    // Delays video auto play and toggles slide mode on the main thread
    class UiHandler(looper: Looper, container: GalleryDetailFragment) : Handler(looper) {
        /**
         * Held weakly so queued messages do not keep a destroyed fragment alive. A cleared
         * reference drops the message.
         */
        private val containerReference: WeakReference<GalleryDetailFragment> = WeakReference(container)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // While the user is drag-dismissing, auto-play is only marked as pending. The
                // dismiss listener's onCancel sends it again after 2 s, but only when the mAdapter
                // is not in slide mode.
                WHAT_AUTO_PLAY_VIDEO -> containerReference.get()?.let {
                    if (it.dragging) {
                        it.pendingDelay = true
                    } else {
                        it.showVideoAuto()
                    }
                }
                // Hides the controls only while the user is not dragging the seek bar.
                WHAT_HIDE_SLIDE_CONTROLS -> {
                    containerReference.get()?.let {
                        if (!it.isSeeking) {
                            it.slideMode = true
                            it.applySlideMode(true)
                        }
                    }
                }
                // Leaves slide mode and restores the chrome.
                WHAT_EXIT_SLIDE -> {
                    containerReference.get()?.let {
                        it.slideMode = false
                        it.applySlideMode(false)
                    }
                }
            }
        }

        companion object {
            /**
             * Message codes that handleMessage handles.
             */
            const val WHAT_AUTO_PLAY_VIDEO = 1
            const val WHAT_HIDE_SLIDE_CONTROLS = 2
            const val WHAT_EXIT_SLIDE = 3
        }
    }
}
