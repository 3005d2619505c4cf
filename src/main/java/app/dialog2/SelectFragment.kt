/*
 * Hosts a media picker screen: a child MediaPickerFragment2 shows the grid, while this fragment
 * keeps the ordered list of picked items, a horizontal strip showing them, an album popup and the
 * tip and Next controls. The child reports picks through the PickerCallback overrides, which feed
 * mediaItems and pickedAdapter, and updateTips then recomputes the hint and whether Next is
 * enabled. Arguments read in onCreate fix the limits and mode before onCreateView and
 * onViewCreated build the views and the first child. confirmSelection turns the picks into URI,
 * path and MIME lists and returns them by callback, launched action or activity result.
 */
package app.dialog2

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.animation.SlideTopAnimator
import callback.CGalleryCallbackHandler
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import app.gallery.dialog.TaggedObserver
import display.CGalleryCallback
import app.events.MemoryUpdatedEvent
import app.fullscreen.FullScreenActivity
import kotlinx.coroutines.launch
import app.listener.ItemClickListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.util.PermissionChecks
import videoeditor.trimmer.videoeffects.glitch.R
import app.gallery.viewmodel.CGalleryPickerViewModel
import app.gallery.viewmodel.popAlbumListCoroutine
import java.util.Collections
import kotlin.math.max

/**
 * Registered on the default EventBus from onCreate to onDestroy so onMemoryUpdatedEvent can reload
 * media; the child picker is registered separately in onResume and dropped again in
 * confirmSelection.
 */
class SelectFragment : Fragment(), View.OnClickListener,
    PickerCallback {
    lateinit var selectedList: RecyclerView
    lateinit var multiLayout: ConstraintLayout
    lateinit var popupMask: View
    lateinit var popupCard: CardView
    lateinit var popupList: RecyclerView
    lateinit var listFragment: MediaPickerFragment2
    lateinit var layoutManager: LinearLayoutManager
    /**
     * True while the album popup is shown; the popup label toggles it, and the mask click and
     * selectAlbum reset it to false when they collapse the popup.
     */
    var popupExpanded = false

    var selectedAlbum: AlbumItem? = null
    /**
     * Read only in onClick: while false, opening the album popup shows a no-photos toast instead.
     */
    var hasItems = false
    var isFirstLoad = true
    /**
     * 1 selects the black-background layout and tip string; any other value inflates the white
     * layout.
     */
    var backgroundColorType = 0
    /**
     * 0 shows the video and photo tabs; 1 and 2 hide the tab bar and choose the image or video
     * wording of the tips.
     */
    var mediaType = 0
    /**
     * Type of the list now shown: the tabs set 2 for video and 1 for photo, and a value differing
     * from mediaType makes the popup reload albums before opening.
     */
    var selectType = 2

    lateinit var closeBtn: AppCompatImageButton
    lateinit var topLayout: ConstraintLayout
    lateinit var videoTxt: AppCompatTextView
    lateinit var photoTxt: AppCompatTextView
    lateinit var popupTxt: AppCompatTextView
    lateinit var popupSingleTxt: AppCompatTextView
    lateinit var multiTips: AppCompatTextView
    lateinit var multiNextBtn: AppCompatTextView

    val viewModel: CGalleryPickerViewModel by activityViewModels()
    /**
     * Collage mode needs at least two picks to enable Next and returns results through the gallery
     * callback proxy.
     */
    var isCollage = true
    /**
     * A value of 1 confirms as soon as one item is picked; above 1 the multi-select bar is made
     * visible.
     */
    var maxPicked = 9
    var minPicked = 1
    /**
     * Picked items in the order they will be returned; the strip adapter is built from this list
     * and drag reordering swaps entries in it, so indexes here are expected to match strip
     * positions.
     */
    val mediaItems = ArrayList<MediaItem>()
    val albumItems = ArrayList<AlbumItem>()
    var clickable = true
    var albumSelectable = true
    var albumAdapter: PopupAlbumAdapter? = null
    /**
     * When false, videos whose longer side is 3840 pixels or more are refused in onItemSelected.
     */
    var videoContain4k = true
    /**
     * Single-URI mode: with selectActivityFinish true the first URI becomes the activity result;
     * with false the screen stays open and the action named in the select-activity bundle runs.
     */
    var isSelectSingleUri = false
    var selectActivityFinish = true

    /**
     * Returns the field itself rather than a copy, so callers see later picks and reorders.
     */
    override fun getSelectedItems(): List<MediaItem> = mediaItems

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing int keys read as 0 and missing boolean keys as false, replacing the field
        // initializers; only the background type and selectActivityFinish have explicit defaults.
        var arguments: Bundle? = arguments
        if (arguments != null) {
            backgroundColorType = arguments.getInt("key-background-color-type", 0)
            mediaType = arguments.getInt("key-media-type")
            selectType = arguments.getInt("key-select-type")
            maxPicked = arguments.getInt("key-max-picked")
            minPicked = arguments.getInt("key-min-picked")
            isCollage = arguments.getBoolean("key-is-collage")
            isSelectSingleUri = arguments.getBoolean("key-is-select-single-uri")
            videoContain4k = arguments.getBoolean("key-video-contain-4k")
            selectActivityFinish =
                arguments.getBoolean("key-select-activity-finish", true)
        }
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedBundle: Bundle?,
    ): View {
        // Depends on backgroundColorType having been set in onCreate.
        val inflate: View = layoutInflater.inflate(
            if (backgroundColorType == 1) R.layout.cgallery_activity_select_black_bg else R.layout.cgallery_activity_select_white_bg,
            viewGroup, false
        )
        // Every lookup is asserted non-null, so both layouts must contain all of these ids.
        closeBtn = inflate.findViewById<AppCompatImageButton>(R.id.cgallery_select_close)!!
        multiTips = inflate.findViewById<AppCompatTextView>(R.id.cgallery_select_multi_tips)!!
        multiNextBtn = inflate.findViewById<AppCompatTextView>(R.id.cgallery_select_multi_next)!!
        selectedList = inflate.findViewById<RecyclerView>(R.id.cgallery_select_picked_list)!!
        topLayout = inflate.findViewById(R.id.cgallery_select_top_bar)!!
        videoTxt = inflate.findViewById<AppCompatTextView>(R.id.cgallery_select_video_txt)!!
        photoTxt = inflate.findViewById<AppCompatTextView>(R.id.cgallery_select_photo_txt)!!
        popupTxt = inflate.findViewById<AppCompatTextView>(R.id.cgallery_select_popup_txt)!!
        popupSingleTxt =
            inflate.findViewById<AppCompatTextView>(R.id.cgallery_select_popup_txt_single)!!
        multiLayout = inflate.findViewById<ConstraintLayout>(R.id.cgallery_select_multi_layout)!!
        popupMask = inflate.findViewById<View>(R.id.cgallery_select_popup_mask)!!
        popupCard = inflate.findViewById<CardView>(R.id.cgallery_select_popup_card)!!
        popupList = inflate.findViewById<RecyclerView>(R.id.cgallery_select_popup_list)!!
        val activity = activity
        // In a full-screen host the root stops applying system-window insets so content can extend
        // behind the bars.
        if (activity is FullScreenActivity && activity.fullScreen) {
            inflate.findViewById<ViewGroup>(R.id.select_layout)!!.setFitsSystemWindows(false)
        }
        return inflate
    }

    public override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    public override fun onResume() {
        super.onResume()
        val eventBus = EventBus.getDefault()
        // listFragment exists here because onViewCreated runs before onResume; registering again
        // is needed because confirmSelection unregisters the child before returning results.
        if (!eventBus.isRegistered(listFragment)) {
            eventBus.register(listFragment)
        }
    }

    @SuppressLint("WrongConstant")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Orientation 1 (vertical) is passed to the constructor and then replaced by 0
        // (horizontal); the raw ints are why WrongConstant is suppressed.
        layoutManager = LinearLayoutManager(requireContext(), 1, false)
        layoutManager.orientation = 0
        selectedList.setLayoutManager(layoutManager)
        selectedList.setAdapter(pickedAdapter)
        selectedList.setItemAnimator(SlideTopAnimator(OvershootInterpolator(1.0f)))
        // The album popup list stays vertical.
        var linearLayoutManager = LinearLayoutManager(requireContext(), 1, false)
        popupList.setLayoutManager(linearLayoutManager)
        // Enables drag reordering of the picked strip.
        itemTouchHelper.attachToRecyclerView(selectedList)
        val arguments: Bundle? = arguments
        // When the fragment has arguments, the two keys are written into that same bundle, so the
        // child sees every original key plus these.
        val args: Bundle = (if (arguments != null) arguments else Bundle())!!
        args.putInt("media_type", mediaType)
        args.putInt("max_select_count", maxPicked)
        listFragment = MediaPickerFragment2()
        listFragment.setArguments(args)
        val beginTransaction = getChildFragmentManager().beginTransaction()
        // Replaces whatever child is already in the container.
        beginTransaction.replace(R.id.cgallery_select_content, listFragment, null)
        beginTransaction.commit()
        popupTxt.setOnClickListener(this)
        popupSingleTxt.setOnClickListener(this)
        multiNextBtn.setOnClickListener(this)
        popupMask.setOnClickListener(this)
        closeBtn.setOnClickListener(this)
        multiTips.setSelected(true)
        // Only multi-pick modes force the bar visible; with maxPicked 1 the first pick confirms at
        // once.
        if (maxPicked > 1) {
            multiLayout.setVisibility(View.VISIBLE)
        }
        // Mixed mode starts with the video tab marked; single-type modes use the standalone popup
        // label instead of the tab bar.
        if (mediaType == 0) {
            videoTxt.setSelected(true)
            videoTxt.setOnClickListener(this)
            photoTxt.setOnClickListener(this)
        } else {
            topLayout.setVisibility(View.GONE)
            popupSingleTxt.setVisibility(View.VISIBLE)
        }
        updateTips()
        // TaggedObserver receives the album list loaded by loadMedia, bound to the view lifecycle
        // so updates stop once the view is destroyed.
        viewModel.popAlbumListData
            .observe(getViewLifecycleOwner(), TaggedObserver(this))
        loadMedia()
    }

    fun loadMedia() {
        val viewModel2 = viewModel
        // Loads albums only when the repository holds no media yet, so repeated calls from
        // onViewCreated, the popup and memory events do not refetch.
        if (!viewModel2.repository.hasMedia()) {
            viewModel2.viewModelScope.launch { viewModel2.popAlbumListCoroutine(mediaType) }
        }
    }

    fun finishActivity() {
        val activity = activity
        // Zero animations so the host closes without a transition.
        activity?.overridePendingTransition(0, 0)
        activity?.finish()
    }

    fun updateTips() {
        // The count comes from the adapter, so the strip must be updated before this is called.
        val selectedCount = pickedAdapter.itemCount
        var tips: String? = null
        // With items picked, the text combines count and limit (3 of 9, say) with the swap-order
        // hint and is parsed as HTML; otherwise it says what to pick, using the singular form when
        // min equals max.
        if (selectedCount > 0) {
            if (backgroundColorType == 0) {
                tips = getString(
                    R.string.cgallery_select_multi_tips_select_white_bg,
                    selectedCount,
                    maxPicked
                ) + " " + getString(R.string.other_project_swap_order_hint)
            } else if (backgroundColorType == 1) {
                tips = getString(
                    R.string.cgallery_select_multi_tips_select_black_bg,
                    selectedCount,
                    maxPicked
                ) + " " + getString(R.string.other_project_swap_order_hint)
            }
            multiTips.setText(Html.fromHtml(tips))
        } else if (mediaType == 0) {
            multiTips.setText(R.string.cgallery_select_multi_tips_no_select)
        } else if (mediaType == 1) {
            if (minPicked == maxPicked) {
                multiTips.setText(
                    getString(
                        R.string.cgallery_select_multi_tips_image,
                        minPicked
                    )
                )
            } else {
                multiTips.setText(
                    getString(
                        R.string.cgallery_select_multi_tips_images,
                        minPicked,
                        maxPicked
                    )
                )
            }
        } else if (mediaType == 2) {
            if (minPicked == maxPicked) {
                multiTips.setText(
                    getString(
                        R.string.cgallery_select_multi_tips_video,
                        minPicked
                    )
                )
            } else {
                multiTips.setText(
                    getString(
                        R.string.cgallery_select_multi_tips_videos,
                        minPicked,
                        maxPicked
                    )
                )
            }
        }
        // Collage ignores minPicked and needs two picks: with minPicked 1, one pick leaves Next
        // disabled in collage but enabled otherwise.
        if ((!isCollage && selectedCount >= minPicked) || (isCollage && selectedCount >= 2)) {
            multiNextBtn.setSelected(true)
            multiNextBtn.setEnabled(true)
        } else {
            multiNextBtn.setSelected(false)
            multiNextBtn.setEnabled(false)
        }
        if (selectedCount > 0) {
            // Three picks, for example, label the button as the Next string followed by " (3)".
            multiNextBtn.setText(getString(R.string.cgallery_next) + " (" + selectedCount + ")")
        } else {
            multiNextBtn.setText(getString(R.string.cgallery_next))
        }
    }

    fun confirmSelection() {
        val eventBus = EventBus.getDefault()
        // The child stops receiving events while results are delivered; onResume registers it
        // again if the screen comes back.
        if (eventBus.isRegistered(listFragment)) {
            eventBus.unregister(listFragment)
        }
        val newArrayList1 = ArrayList<Uri>()
        val newArrayList2 = ArrayList<String>()
        val newArrayList3 = ArrayList<String>()
        // An item without a URI is skipped whole, keeping the three lists aligned index by index;
        // a missing path or MIME type becomes an empty string.
        for (mediaItem in mediaItems) {
            newArrayList1.add(mediaItem.getUri() ?: continue)
            newArrayList2.add(mediaItem.path ?: "")
            newArrayList3.add(mediaItem.mimeType ?: "")
        }
        val callback: CGalleryCallback?
        if (isCollage) {
            val newItemSource = PermissionChecks.getCGalleryCallbackProxy()
            if (newItemSource != null) {
                callback = newItemSource.getItem()
                (callback as CGalleryCallbackHandler).onResult(activity, newArrayList1)
                finishActivity()
            }
        } else if (isSelectSingleUri) {
            // Nothing happens when no picked item has a URI.
            if (newArrayList1.size > 0) {
                if (selectActivityFinish) {
                    val intent = Intent()
                    intent.setData(newArrayList1[0])
                    val activity = activity
                    // -1 is Activity.RESULT_OK; the first URI travels as the intent data.
                    activity?.setResult(-1, intent)
                    finishActivity()
                } else {
                    val newItemSource = PermissionChecks.getCGalleryCallbackProxy()
                    if (newItemSource != null) {
                        val firstCallback =
                            newItemSource.getItem()
                        val selectedUri = newArrayList1[0]
                        val path = newArrayList2[0]
                        val mimeType = newArrayList3[0]
                        val arguments = getArguments()
                        // The "action" entry of this bundle selects what runs on the picked file;
                        // without the bundle no action starts, but the pick is still cleared
                        // below.
                        val bundle =
                            arguments?.getBundle("key-select-activity-bundle")
                        val collageCallbackHandler =
                            firstCallback as CGalleryCallbackHandler?
                        if (bundle != null) {
                            for (next in bundle.keySet()) {
                                if (TextUtils.equals(next, "action")) {
                                    val action = bundle.getInt(next, -1)
                                    // Each button id maps to a launchAction code, all given the
                                    // file path: reverse 4, compress 3, quick crop 1, crop and
                                    // merge 2.
                                    if (action == R.id.btn_reverse) {
                                        collageCallbackHandler!!.launchAction(activity, path, 4)
                                    } else if (action == R.id.btn_compress) {
                                        collageCallbackHandler!!.launchAction(activity, path, 3)
                                    } else if (action == R.id.btn_quick_crop) {
                                        collageCallbackHandler!!.launchAction(activity, path, 1)
                                    } else if (action == R.id.btn_corp_and_merge) {
                                        collageCallbackHandler!!.launchAction(activity, path, 2)
                                    } else if (action == R.id.layout_photo_edit) {
                                        // The list is new and empty here, so it ends up holding
                                        // just the picked URI.
                                        val arrayList: ArrayList<Uri?> = ArrayList<Uri?>()
                                        val imageUri =
                                            selectedUri
                                        var requestCode = -1
                                        var functionType = "photoEditor"
                                        var intentUri =
                                            "collage.photocollage.editor.collagemaker"
                                        var selectPosition = -1
                                        var loadAd = true
                                        var isPrivateDirectory = false
                                        var stickerGroupName = null
                                        var showSetting = true
                                        var transparentBackground = true
                                        var followSystemLanguage = false
                                        val immersiveStatusBar = false
                                        // Configures a photo-editor launch for that one image with
                                        // fixed options, then starts it.
                                        val builder = PhotoEditorLauncher.Builder(activity)
                                        builder.requestCode = requestCode
                                        if (imageUri != null && arrayList.size == 0) {
                                            arrayList.add(imageUri)
                                        }
                                        builder.imageUris = arrayList
                                        builder.fragment = null
                                        var isContainEraser = true
                                        builder.containEraser = isContainEraser
                                        builder.savePath = null
                                        builder.editorType = null
                                        builder.showStyle = false
                                        builder.functionType = functionType
                                        builder.intentUri = intentUri
                                        builder.sourceFrom = null
                                        builder.downloadTipTitle = null
                                        builder.downloadTipContent = null
                                        builder.removePromotion = false
                                        builder.jumpAppTipTitle = null
                                        builder.jumpAppIcon = -1
                                        builder.intentAction = null
                                        builder.loadAds = loadAd
                                        builder.keepExif = false
                                        builder.privateDirectory = isPrivateDirectory
                                        builder.selectPosition = selectPosition
                                        builder.selectPath = null
                                        builder.stickerGroupName = stickerGroupName
                                        builder.showSetting = showSetting
                                        builder.transparentBackground = transparentBackground
                                        builder.followSystem = followSystemLanguage
                                        builder.imageFormat = null
                                        builder.immersiveStatusBar = immersiveStatusBar
                                        builder.launch()
                                    }
                                }
                            }
                        }
                    }
                    // The screen stays open, so the pick is dropped from the child and the strip
                    // and tips are reset for the next choice.
                    listFragment.removeItem(mediaItems[0])
                    mediaItems.clear()
                    pickedAdapter.notifyDataSetChanged()
                    updateTips()
                }
            }
        } else {
            var handled = false
            val activity2 = activity
            // An editor-type extra in the host intent routes results through the callback proxy;
            // handled is then set even without a proxy, so no activity result is set either.
            val extras: Bundle? = activity2?.getIntent()?.getExtras()
            if (extras != null) {
                if (extras.containsKey("key-editor-type")) {
                    val newItemSource2 = PermissionChecks.getCGalleryCallbackProxy()
                    if (newItemSource2 != null) {
                        callback = newItemSource2.getItem()
                        (callback as CGalleryCallbackHandler).onResult(activity, newArrayList1)
                        finishActivity()
                    }
                    handled = true
                } else {
                    handled = false
                }
            }
            if (!handled) {
                // Default route: RESULT_OK with the URI, path and MIME lists under their own keys.
                val intent2 = Intent()
                intent2.putParcelableArrayListExtra("key-select-uris", newArrayList1)
                intent2.putStringArrayListExtra("key-select-paths", newArrayList2)
                intent2.putStringArrayListExtra("key-select-media-types", newArrayList3)
                val activity3 = activity
                activity3?.setResult(-1, intent2)
                finishActivity()
            }
        }
    }

    override fun onItemSelected(mediaItem: MediaItem) {
        // 3840x2160 gives 3840 and is refused, while 2560x1440 passes; the child is told to drop
        // the refused item so both lists stay in step.
        if (!videoContain4k && mediaItem is VideoItem && max(mediaItem.width, mediaItem.height) >= 3840) {
            Toast.makeText(
                requireContext(),
                R.string.cgallery_all_pick_toast_video_failed,
                Toast.LENGTH_SHORT
            ).show()
            listFragment.removeItem(mediaItem)
        } else if (maxPicked == 1) {
            pickedAdapter.addItem(mediaItem)
            confirmSelection()
        } else if (mediaItems.size < maxPicked) {
            pickedAdapter.addItem(mediaItem)
            updateTips()
            // Scrolls so the newest pick, at the end, is visible.
            layoutManager.scrollToPosition(pickedAdapter.itemCount - 1)
        }
    }

    override fun onItemDeselected(mediaItem: MediaItem) {
        // The index is found in mediaItems but removed from the adapter's items, relying on both
        // holding the same order.
        val indexOf: Int = mediaItems.indexOf(mediaItem)
        if (indexOf >= 0) {
            if (indexOf >= 0 && indexOf < pickedAdapter.items.size) {
                pickedAdapter.items.removeAt(indexOf)
                pickedAdapter.notifyItemRangeRemoved(indexOf, 1)
                // Rebinds from the removed index onward so later entries show their new positions.
                pickedAdapter.notifyItemRangeChanged(indexOf, pickedAdapter.itemCount, null)
            }
            updateTips()
            // Also clears the item from the child, which matters when the removal starts from a
            // tap in the strip.
            listFragment.removeItem(mediaItem)
        }
    }

    /**
     * Delivered on the main thread; loadMedia refetches only if the repository is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(memoryUpdatedEvent: MemoryUpdatedEvent) {
        loadMedia()
    }

    override fun onClick(view: View?) {
        if (view == null) {
            return
        }
        val id: Int = view.getId()
        // Closing finishes without setting a result.
        if (id == R.id.cgallery_select_close) {
            val activity = activity
            activity?.finish()
        } else if (id == R.id.cgallery_select_video_txt) {
            // The tabs switch the list type and keep the current album; selectAlbum returns early
            // when nothing changes.
            selectAlbum(2, selectedAlbum)
            videoTxt.setSelected(true)
            photoTxt.setSelected(false)
        } else if (id == R.id.cgallery_select_photo_txt) {
            selectAlbum(1, selectedAlbum)
            videoTxt.setSelected(false)
            photoTxt.setSelected(true)
        } else if (id == R.id.cgallery_select_popup_txt || id == R.id.cgallery_select_popup_txt_single) {
            // Opening is refused with a toast while hasItems is false and ignored while clickable
            // is false.
            if (!hasItems) {
                Toast.makeText(requireContext(), R.string.cgallery_noPhotos, Toast.LENGTH_SHORT)
                    .show()
                return
            }
            if (!clickable) {
                return
            }
            // When the shown type differs from the argument type, the album adapter is dropped and
            // albums are reloaded before the popup opens.
            if (selectType != mediaType) {
                albumAdapter = null
                loadMedia()
            }
            if (popupExpanded) {
                popupTxt.setSelected(false)
                popupSingleTxt.setSelected(false)
                animatePopup(false)
            } else {
                popupTxt.setSelected(true)
                popupSingleTxt.setSelected(true)
                animatePopup(true)
            }
            // Flipped after animating, so the animation direction follows the old state.
            popupExpanded = !popupExpanded
        } else if (id == R.id.cgallery_select_popup_mask) {
            if (!clickable) {
                return
            }
            // Only the popup label currently visible is deselected.
            if (popupSingleTxt.getVisibility() == View.VISIBLE) {
                popupSingleTxt.setSelected(false)
            } else {
                popupTxt.setSelected(false)
            }
            popupExpanded = false
            animatePopup(false)
        } else if (id == R.id.cgallery_select_multi_next) {
            confirmSelection()
        }
    }

    fun animatePopup(show: Boolean) {
        // Height is read at call time; the card moves between -height (fully above its place) and
        // 0 (in place).
        val height: Int = popupCard.getHeight()
        val ofFloat =
            ValueAnimator.ofFloat(if (show) -height.toFloat() else 0.0f, if (show) 0.0f else -height.toFloat())
        ofFloat.addUpdateListener(PopupSlideListener(this, height, show))
        // Runs 0 to 1 when showing and 1 to 0 when hiding, fed to SwitchAnimatorListener.
        val ofFloat2 =
            ValueAnimator.ofFloat(if (show) 0.0f else 1.0f, if (!show) 0.0f else 1.0f)
        ofFloat2.addUpdateListener(SwitchAnimatorListener(this))
        val ofFloat3 =
            ValueAnimator.ofFloat(if (show) 0.0f else 0.9f, if (show) 0.9f else 0.0f)
        ofFloat3.addUpdateListener(PopupMaskFadeListener(this, show))
        val duration = 500L
        ofFloat.setDuration(duration)
        ofFloat2.setDuration(duration)
        ofFloat3.setDuration(duration)
        // All three share the 500 ms duration and start together.
        ofFloat.start()
        ofFloat2.start()
        ofFloat3.start()
    }

    fun selectAlbum(newSelectType: Int, albumItem: AlbumItem?) {
        // Same type: an albumType-6 album when none is chosen yet is only recorded, and an album
        // whose albumType equals the current one (both null counts) just collapses the popup;
        // neither case rebuilds the list.
        if (selectType == newSelectType) {
            val currentAlbum = selectedAlbum
            if (currentAlbum == null && albumItem != null && albumItem.albumType == 6) {
                selectedAlbum = albumItem
                popupExpanded = false
                animatePopup(false)
                return
            }
            if (currentAlbum?.albumType == albumItem?.albumType) {
                popupExpanded = false
                animatePopup(false)
                return
            }
        }
        // Past this point the list is rebuilt, so an open popup is closed first.
        if (popupExpanded) {
            popupExpanded = false
            popupTxt.setSelected(false)
            popupSingleTxt.setSelected(false)
            animatePopup(false)
        }
        selectType = newSelectType
        // Clears the old child's media list before the new child loads.
        listFragment.getViewModel().mediaListData.value = null
        val arguments = getArguments()
        // Writes into this fragment's own arguments when they exist, so an earlier "album" entry
        // remains for later rebuilds when albumItem is null.
        val args = if (arguments != null) arguments else Bundle()
        args!!.putInt("media_type", newSelectType)
        if (albumItem != null) {
            args.putParcelable("album", albumItem)
        }
        args.putInt("max_select_count", maxPicked)
        // A fresh child replaces the old one with grow-and-fade enter and shrink-and-fade exit
        // animations.
        listFragment = MediaPickerFragment2()
        listFragment.setArguments(args)
        val beginTransaction = getChildFragmentManager().beginTransaction()
        beginTransaction.setCustomAnimations(
            R.anim.abc_grow_fade_in_from_bottom,
            R.anim.abc_fade_out,
            R.anim.abc_fade_in,
            R.anim.abc_shrink_fade_out_from_bottom
        )
        beginTransaction.replace(R.id.cgallery_select_content, listFragment, null)
        beginTransaction.commit()
        val context = getContext()
        // Labels and selectedAlbum change only when an album is given and the fragment is
        // attached.
        if (context != null && albumItem != null) {
            selectedAlbum = albumItem
            popupTxt.setSelected(false)
            popupTxt.setText(albumItem.getDisplayName(context))
            popupSingleTxt.setText(albumItem.getDisplayName(context))
            popupSingleTxt.setSelected(false)
            popupExpanded = false
            animatePopup(false)
        }
    }

    /**
     * Tapping a picked entry in the strip deselects it.
     */
    val mediaItemListener: ItemClickListener =
        object : ItemClickListener {
            public override fun onItemClick(view: View, position: Int) {
                if (position < mediaItems.size && position >= 0) {
                    onItemDeselected(mediaItems.get(position))
                }
            }
        }


    /**
     * Choosing an album from the popup keeps the current type.
     */
    val albumListener: ItemClickListener =
        object : ItemClickListener {
            public override fun onItemClick(view: View, position: Int) {
                selectAlbum(selectType, albumItems.get(position))
            }
        }

    companion object {
        /**
         * Starting value for the drag positions below.
         */
        const val DEFAULT_VALUE = 0
    }

    /**
     * Horizontal drag reorders the strip and mediaItems together; swiping is disabled.
     */
    val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        private var moveFromPosition = DEFAULT_VALUE
        private var moveToPosition = DEFAULT_VALUE
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
        ): Int {
            val dragFlags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            val swipeFlags = 0
            return makeMovementFlags(dragFlags, swipeFlags)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder,
        ): Boolean {
            // Called once per step of a drag, so repeated neighbour swaps move the item: dragging
            // from 0 to 2 swaps 0 and 1, then 1 and 2. The resulting order is the order
            // confirmSelection returns.
            moveFromPosition = viewHolder.getAdapterPosition()
            moveToPosition = target.getAdapterPosition()
            if (moveFromPosition != moveToPosition) {
                if (!mediaItems.isEmpty()) {
                    Collections.swap(
                        mediaItems,
                        moveFromPosition,
                        moveToPosition
                    ) // swap the picked items
                }
                pickedAdapter.notifyItemMoved(
                    moveFromPosition,
                    moveToPosition
                ) // move the item views
            }
            return true
        }

        // Swipe flags are 0, so this is never reached.
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
    })

    /**
     * Declared after mediaItems and mediaItemListener because Kotlin runs property initializers in
     * declaration order; placing it earlier would pass a null listener.
     */
    val pickedAdapter: SelectedItemAdapter =
        SelectedItemAdapter(mediaItems, mediaItemListener)
}
