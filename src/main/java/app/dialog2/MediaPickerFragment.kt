/*
 * Shows a grid of albums to pick media from. A tap either returns the album to the calling
 * activity or opens a MediaPickerFragment2 for that album as a child fragment. Selection callbacks
 * from the child side fill selectedItems, which drives the confirm button, the tip text and the
 * saved instance state. Confirm opens a copy/move chooser, and sync progress callbacks are posted
 * to the list view as runnables. Views are lateinit fields assigned in onCreateView, so
 * onViewCreated and every click or callback handler depend on that having run first.
 * Theme-dependent resources are chosen after each call to isNightMode.
 */
package app.dialog2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.display.NightModeChecker
import app.gallery.album.AlbumAdapter
import app.gallery.dialog.TaggedObserver
import app.gallery.viewmodel.CGalleryPickerViewModel
import app.listener.ItemClickListener
import app.media.data.SyncCallback
import app.prefs.PrefsManager
import app.ui.widgets.GridSpacingDecoration
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.lang.ref.WeakReference
import videoeditor.trimmer.videoeffects.glitch.R

/**
 * Acts as item-click listener for its own album adapter, as click listener for the header buttons,
 * and as the PickerCallback and SyncCallback handed to children, dialogs and the view model.
 */
class MediaPickerFragment : Fragment(), ItemClickListener, View.OnClickListener, PickerCallback,
    SyncCallback {


    /**
     * Passed to the adapter at construction and indexed by the clicked position in onItemClick, so
     * its order must match what the adapter shows.
     */
    val albumItems: MutableList<AlbumItem> = mutableListOf()
    /**
     * Kept in selection order; add does not check for an item already present, and remove drops
     * only the first equal entry.
     */
    @JvmField val selectedItems: MutableList<MediaItem> = mutableListOf()
    val adapter: AlbumAdapter = AlbumAdapter(albumItems, this, 0)
    @JvmField val allMediaItems: MutableList<MediaItem> = mutableListOf()

    /**
     * Stays null when the fragment has no arguments, in which case onViewCreated requests album
     * data with DEFAULT_MEDIA_TYPE.
     */
    public var mediaType: Int? = null
    /**
     * Non-null puts the screen in multi-select mode with a confirm button; null gives the
     * album-only layout. It is also the album name inserted into every tip string.
     */
    @JvmField var createAlbumName: String? = null
    /**
     * Defaults to true only when there are no arguments; with arguments, a missing key reads as
     * false.
     */
    public var supportMoviesDir = true

    /**
     * Scoped to the hosting activity, so the same instance is shared with other fragments of that
     * activity.
     */
    val viewModel by activityViewModels<CGalleryPickerViewModel>()
    lateinit var recyclerView: RecyclerView
    lateinit var backButton: AppCompatImageView
    lateinit var confirmButton: AppCompatTextView
    lateinit var tipsText: AppCompatTextView
    lateinit var titleText: AppCompatTextView
    lateinit var albumPickerTitle: AppCompatTextView
    /**
     * Built lazily on the first confirm click and then reused; the progress views below are
     * assigned only in that same block.
     */
    @JvmField var progressDialog: AlertDialog? = null
    lateinit var progressBar: ProgressBar
    lateinit var dialogTitle: TextView
    lateinit var dialogCount: TextView
    lateinit var dialogView: View
    /**
     * Holds the latest onProgress value; a newer call overwrites it even if an earlier posted
     * runnable has not yet run.
     */
    @JvmField var pendingScrollPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            mediaType = bundle.getInt("mediaType", DEFAULT_MEDIA_TYPE)
            createAlbumName = bundle.getString("createAlbumName")
            // getBoolean without a default returns false when the key is absent, overriding the
            // field's true.
            supportMoviesDir = bundle.getBoolean("supportMoviesDir")
        }

        val activity = activity
        if (activity != null) {
            // Registered with this fragment as lifecycle owner, so the dispatcher drops the
            // callback when the fragment is destroyed.
            activity.onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Same steps as the back button in onClick: an open album is closed and the
                    // cancel icon and default title are restored.
                    if (childFragmentManager.fragments.size > 0) {
                        childFragmentManager.popBackStack()
                        val context = backButton.context
                        val night = isNightMode(context)
                        if (night) {
                            backButton.setImageResource(R.drawable.common_ic_cancel_dark)
                        } else {
                            backButton.setImageResource(R.drawable.common_ic_cancel)
                        }
                        titleText.text = getString(R.string.cgallery_multi_picker_select_photo)
                    } else {
                        // Disabling first is what lets onBackPressed reach the next handler; while
                        // enabled, the dispatcher would route the call back into this same
                        // callback.
                        isEnabled = false
                        this@MediaPickerFragment.activity?.onBackPressed()
                    }
                }
            })
        }
    }

    companion object {
        const val DEFAULT_MEDIA_TYPE = 0
    }

    // Refreshes the shared night mode checker with the given context and reads its state
    private fun isNightMode(context: Context): Boolean {
        // The first call creates the checker with the prefs as listener and the stored theme as
        // mode. Later calls only swap in the new context, held weakly so the shared instance does
        // not keep it alive.
        val current = NightModeChecker.instance
        if (current == null) {
            val checker = NightModeChecker()
            val prefs = PrefsManager.getInstance(context)
            checker.listener = prefs
            checker.mode = prefs.theme
            checker.contextRef = WeakReference(context)
            NightModeChecker.instance = checker
        } else {
            current.contextRef = WeakReference(context)
        }
        // Both branches leave the instance set before it is read here.
        return NightModeChecker.instance!!.isNightMode
    }


    override fun onItemSelected(item: MediaItem) {
        selectedItems.add(item)
        confirmButton.setEnabled(true)
        updateTipsText(tipsText)

    }

    override fun onItemDeselected(item: MediaItem) {
        selectedItems.remove(item)
        // The button stays enabled while at least one item remains selected.
        confirmButton.setEnabled(selectedItems.size > 0)
        updateTipsText(tipsText)
    }

    /**
     * Returns the live list rather than a copy, so callers see later selections and deselections.
     */
    override fun getSelectedItems(): List<MediaItem> {
        return selectedItems
    }

    override fun onSaveInstanceState(outState: Bundle) { // Save selected media items
        // These keys must match the ones rebuilt in onViewCreated. An empty selection writes no
        // list, and the restore then reads null.
        val className: String = MediaPickerFragment::class.java.simpleName
        val selectKey = className + "key-select-list"
        if (selectedItems.isNotEmpty()) {
            val selectedList: ArrayList<MediaItem> = ArrayList()
            selectedList.addAll(selectedItems)
            outState.putParcelableArrayList(selectKey, selectedList)
        }
        val titleKey = className + "key-picker-fragment-title"
        // Saves the header text, so a title showing an open album's name survives recreation.
        outState.putString(titleKey, titleText.text.toString())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val root = inflater.inflate(R.layout.fragment_cgallery_picker, container, false)
        val context = root.context

        // Both branches assign the same lateinit views and differ only in colour resources. A view
        // added to one branch must also be assigned in the other, or the first access in
        // onViewCreated throws.
        val night = isNightMode(context)
        if (night) {
            root.setBackgroundResource(R.color.dark_fragment_picker_bg)

            // The non-null assertion fails at once if the layout lacks this id.
            val pickerTitleLayout = root.findViewById<ConstraintLayout>(R.id.picker_title_layout)!!
            pickerTitleLayout.setBackgroundResource(R.color.dark_fragment_picker_title_bg)

            recyclerView = root.findViewById(R.id.rv_media_list)!!
            backButton=root.findViewById(R.id.cgallery_multi_picker_back_btn)!!
            confirmButton=root.findViewById(R.id.cgallery_multi_picker_ok)!!
            tipsText=root.findViewById(R.id.cgallery_multi_picker_tips)!!
            tipsText.setTextColor(
                ContextCompat.getColor(
                    root.context,
                    R.color.dark_fragment_picker_multi_tips
                )
            )

            titleText=root.findViewById(R.id.cgallery_multi_picker_title)!!
            titleText.setTextColor(
                ContextCompat.getColor(
                    root.context,
                    R.color.dark_fragment_picker_multi_title
                )
            )

            albumPickerTitle=root.findViewById(R.id.cgallery_album_picker_title)!!
            albumPickerTitle.setTextColor(
                ContextCompat.getColor(
                    root.context,
                    R.color.dark_fragment_picker_title
                )
            )
        }else{
            root.setBackgroundResource(R.color.fragment_picker_bg)

            val pickerTitleLayout = root.findViewById<ConstraintLayout>(R.id.picker_title_layout)!!
            pickerTitleLayout.setBackgroundResource(R.color.fragment_picker_title_bg)

            recyclerView = root.findViewById(R.id.rv_media_list)!!
            backButton=root.findViewById(R.id.cgallery_multi_picker_back_btn)!!
            confirmButton=root.findViewById(R.id.cgallery_multi_picker_ok)!!
            tipsText=root.findViewById(R.id.cgallery_multi_picker_tips)!!
            tipsText.setTextColor(
                ContextCompat.getColor(
                    root.context,
                    R.color.fragment_picker_multi_tips
                )
            )

            titleText=root.findViewById(R.id.cgallery_multi_picker_title)!!
            titleText.setTextColor(
                ContextCompat.getColor(
                    root.context,
                    R.color.fragment_picker_multi_title
                )
            )

            albumPickerTitle=root.findViewById(R.id.cgallery_album_picker_title)!!
            albumPickerTitle.setTextColor(
                ContextCompat.getColor(
                    root.context,
                    R.color.fragment_picker_title
                )
            )
        }


        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        backButton.setOnClickListener(this)
        confirmButton.setOnClickListener(this)

        // Tells RecyclerView that adapter changes do not alter its own size, so item updates skip
        // a full relayout of the list.
        recyclerView.setHasFixedSize(true)
        // Orientation is read once per view creation: landscape gives 6 columns, portrait 3. A
        // rotation recreates the view and picks again.
        val orientation = view.context.resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.setLayoutManager(GridLayoutManager(requireContext(), 6))
        } else {
            recyclerView.setLayoutManager(GridLayoutManager(requireContext(), 3))
        }


        recyclerView.addItemDecoration(
            GridSpacingDecoration(
                requireContext(), R.dimen.cgallery_album_magin_size,
                R.dimen.cgallery_album_magin_top, R.dimen.cgallery_album_magin_bottom
            )
        )

        recyclerView.setAdapter(adapter)

        // Bound to the view lifecycle, so the observer is removed when the view is destroyed while
        // the fragment lives on.
        viewModel.albumListData.observe(viewLifecycleOwner, TaggedObserver(this))
        if (mediaType != null) {
            viewModel.getAlbumData(3, mediaType!!, supportMoviesDir)
        } else {
            viewModel.getAlbumData(
                3,
                DEFAULT_MEDIA_TYPE, supportMoviesDir
            )
        }


        // Sets the default cancel icon; album-only mode below replaces it with a back arrow.
        val context = backButton.context
        val night = isNightMode(context)

        if (night) {
            backButton.setImageResource(R.drawable.common_ic_cancel_dark)
        } else {
            backButton.setImageResource(R.drawable.common_ic_cancel)
        }

        // Multi-select mode shows the tip and "select photo" title; isSelected lets these text
        // views scroll long text if their layout enables marquee.
        if(createAlbumName!=null){
            tipsText.text = getString(R.string.cgallery_multi_picker_select_tips, createAlbumName)
            tipsText.isSelected=true
            titleText.text = getString(R.string.cgallery_multi_picker_select_photo)
            titleText.isSelected=true

        }else{
            // Album-only mode shows the album picker title and hides the title and confirm button,
            // so no selection can be confirmed.
            albumPickerTitle.visibility=View.VISIBLE
            titleText.visibility=View.GONE
            titleText.visibility=View.GONE
            confirmButton.visibility=View.GONE
            if(night){
                backButton.setImageResource(R.drawable.common_btn_back_black_dark)
            }else {
                backButton.setImageResource(R.drawable.common_btn_back_black)
            }

        }

        // Runs after the mode setup, so a restored title and tip override the defaults set just
        // above.
        if (savedInstanceState != null) {
            val className: String = MediaPickerFragment::class.java.simpleName
            val key=className+"key-select-list"
            val selections: MutableList<MediaItem> = java.util.ArrayList<MediaItem>()
            // Returns null when the saved state held no list, which happens whenever nothing was
            // selected at save time.
            val pendingSelections: MutableList<MediaItem>? = savedInstanceState.getParcelableArrayList<MediaItem>(key)
            if (pendingSelections != null) {
                selections.addAll(pendingSelections)
            }
            selectedItems.addAll(selections)
            // With an empty selection, the tip text and disabled confirm button from the mode
            // setup are left as they were.
            if (selectedItems.isNotEmpty()) {
                updateTipsText(tipsText)
                confirmButton.setEnabled(true)
            }

            val titleKey = className+"key-picker-fragment-title"
            val title = savedInstanceState.getString(titleKey)
            if (title != null) {
                titleText.text = title
            }
        }
    }

    override fun onError(index: Int) {
        // Posting moves the error dialog onto the list view's UI thread, whatever thread the sync
        // reports from.
        recyclerView.post(DialogRunnable(this, index))
    }

    override fun onProgress(i: Int) {
        pendingScrollPosition = i
        recyclerView.post(ActionRunnable(this, 1))

    }

    override fun onComplete() {
        recyclerView.post(ActionRunnable(this, 0))
    }

    override fun onItemClick(view: View, position: Int) {
        // The position comes from the adapter, so it indexes albumItems directly.
        val ai:AlbumItem=albumItems[position]
        val activity = activity
        val intent = activity?.intent
        // In album-pick launches the chosen album is returned as the result and the activity
        // closes; otherwise the album opens as a child list.
        if (intent != null && "cgallery.intent.action.ALBUM-PICK" == intent.action) {
            val resultIntent: Intent = Intent()
            resultIntent.putExtra("key-result-pick-album", ai)
            activity.setResult(Activity.RESULT_OK, resultIntent)
            activity.finish()
        } else {
            val fm = childFragmentManager
            val transaction = fm.beginTransaction()
            // The four animations are for enter, exit, pop-enter and pop-exit in that order, so
            // popBackStack plays the last two.
            transaction.setCustomAnimations(
                R.anim.abc_grow_fade_in_from_bottom,
                R.anim.abc_fade_out,
                R.anim.abc_fade_in,
                R.anim.abc_shrink_fade_out_from_bottom
            )

            val type = mediaType
            // This fragment's own arguments object is reused and extended. The child therefore
            // also receives createAlbumName and supportMoviesDir, and these additions stay in this
            // fragment's arguments.
            var bundle = arguments
            val fragment = MediaPickerFragment2()
            if (bundle == null) {
                bundle = Bundle()
            }
            if (type != null) {
                bundle.putInt("media_type", type)
            }
            if (ai != null) {
                bundle.putParcelable("album", ai)
            }
            fragment.arguments = bundle
            // add, not replace, keeps the album grid beneath the child; the back-stack entry is
            // what the back handlers pop.
            transaction.add(R.id.container, fragment)
            transaction.addToBackStack("main2AlbumChildren")
            transaction.commit()

            val context = context
            if (context != null) {
                // The header shows the album name until a back handler resets it to the default
                // title.
                titleText.text = ai.getDisplayName(context)
            }

            val context2 = backButton.context
            val night = isNightMode(context2)
            if (night) {
                // While a child is open the icon becomes a back arrow; both back paths restore the
                // cancel icon after popping.
                backButton.setImageResource(R.drawable.common_btn_back_black_dark)
            } else {
                backButton.setImageResource(R.drawable.common_btn_back_black)

            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cgallery_multi_picker_ok -> {
                // Does nothing with no selection, which matches the disabled state kept by
                // onItemDeselected.
                if (selectedItems.size > 0) {
                    val context = v!!.context
                    val night = isNightMode(context)
                    // Built only when no progress dialog exists yet and the activity is attached.
                    // If the activity is absent, progressBar, dialogCount and dialogTitle stay
                    // unassigned.
                    if (progressDialog == null) {
                        val activity: Activity? = activity
                        if (activity != null) {
                            val night = isNightMode(activity)
                            val type = if (night) R.style.cgallery_MaterialComponents_MaterialAlertDialogDark else R.style.cgallery_MaterialComponents_MaterialAlertDialog
                            val builder = MaterialAlertDialogBuilder(activity, type)
                            progressDialog = builder.create()
                            progressDialog!!.setCancelable(false)

                            val displayMetrics = DisplayMetrics()

                            val windowManager =
                                activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                            val defaultDisplay = windowManager.getDefaultDisplay()
                            defaultDisplay.getMetrics(displayMetrics)

                            val width = displayMetrics.widthPixels;
                            val height = displayMetrics.heightPixels;

                            val window = progressDialog!!.getWindow()
                            val lp = window!!.getAttributes()
                            window.setGravity(Gravity.CENTER)
                            // Sizes come from the default display, for example 1080 by 2340 pixels
                            // gives 972 wide and 936 high.
                            lp.width = (width * 0.9).toInt()
                            lp.height = (height * 0.4).toInt()

                            dialogView = LayoutInflater.from(this.context).inflate(
                                R.layout.cgallery_horizontal_progressbar, null
                            )
                            dialogView.setBackgroundResource(if (night) R.color.dark_dialog_bg else R.color.dialog_bg)
                            progressBar = dialogView.findViewById(R.id.progress)!!

                            dialogCount = dialogView.findViewById(R.id.cgallery_deleting_count)!!
                            dialogTitle = dialogView.findViewById(R.id.cgallery_album_dialog_title)!!

                            val color = ContextCompat.getColor(
                                activity,
                                if (night) R.color.dark_dialog_message else R.color.dialog_message
                            )
                            dialogTitle.setTextColor(color)
                            dialogCount.setTextColor(color)

                        }
                    }

                    // The copy/move chooser is rebuilt on every click. Index 0 is copy and index 1
                    // is move, and the choice goes to DialogClickListener with this fragment.
                    val type = if (night) R.style.cgallery_MaterialComponents_MaterialAlertDialogDark else R.style.cgallery_MaterialComponents_MaterialAlertDialog
                    val builder = MaterialAlertDialogBuilder(requireContext(), type)
                    val view = LayoutInflater.from(this.context).inflate(R.layout.cgallery_create_album_dialog_title, null)
                    val shareText = view.findViewById<AppCompatTextView>(R.id.cgallery_create_album_dialog_tips)!!
                    shareText.setSelected(true)
                    shareText.setTextColor(ContextCompat.getColor(shareText.getContext(), if (night) R.color.dark_fragment_media_subtitle else R.color.fragment_media_subtitle))
                    // The same counting text as the header tip is reused as the dialog's custom
                    // title.
                    updateTipsText(shareText)

                    builder.setCustomTitle(view)
                    val items = arrayOf<CharSequence>(getString(R.string.cgallery_copy), getString(R.string.cgallery_move))
                    builder.setItems(items, DialogClickListener(this))
                    // A null listener on the negative button just dismisses the dialog.
                    builder.setNegativeButton(R.string.cgallery_cancel, null)
                    val dialog: AlertDialog = builder.create()
                    dialog.show()
                    // The background is set after show, once the dialog's window exists.
                    dialog.getWindow()?.setBackgroundDrawableResource(if (night) R.drawable.dark_dialog_delete_bg else R.drawable.dialog_delete_bg)
                }
            }

            R.id.cgallery_multi_picker_back_btn -> {
                // Any child fragment means an album is open, so back closes it instead of leaving
                // the screen.
                if (childFragmentManager.fragments.size > 0) {
                    childFragmentManager.popBackStack()
                    val context = backButton.context
                    val night = isNightMode(context)
                    if (night) {
                        backButton.setImageResource(R.drawable.common_ic_cancel_dark)
                    } else {
                        backButton.setImageResource(R.drawable.common_ic_cancel)
                    }
                    titleText.text = getString(R.string.cgallery_multi_picker_select_photo)
                } else {
                    val activity = activity
                    // This goes through the activity's dispatcher and so reaches the callback from
                    // onCreate, which disables itself and passes the press on.
                    activity?.onBackPressed()

                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on request code 134 with RESULT_OK, and only in multi-select mode where an
        // album name exists.
        if (requestCode == 134) {
            if (resultCode == Activity.RESULT_OK) {
                if (createAlbumName != null) {
                    viewModel.moveToNewAlbum(createAlbumName!!, selectedItems, this)
                }
            }
        }
    }

    /**
     * Counts images and videos and picks the singular, plural or mixed string. For example, 2
     * images gives the images string with 2, and 1 image plus 3 videos gives the mixed string with
     * 4.
     */
    private fun updateTipsText(textView: TextView) {
        // An empty selection falls back to the plain tip that shows only the album name.
        if (selectedItems.size == 0) {
            textView.text = getString(R.string.cgallery_multi_picker_select_tips, createAlbumName)
            return
        }
        var imageNum = 0
        var videoNum = 0
        // Items that are neither ImageItem nor VideoItem are counted in neither total. If every
        // item is such, no branch below matches and the text is left unchanged.
        for (item: MediaItem in selectedItems) {
            if (item is ImageItem) {
                imageNum++
            } else if (item is VideoItem) {
                videoNum++
            }
        }
        if (imageNum == 0 && videoNum != 0) {
            if (videoNum == 1) {
                textView.text =
                    getString(
                        R.string.cgallery_multi_picker_select_video,
                        videoNum, createAlbumName
                    )
            } else {
                textView.text =
                    getString(
                        R.string.cgallery_multi_picker_select_videos,
                        videoNum, createAlbumName
                    )
            }
        } else if (imageNum != 0 && videoNum == 0) {
            if (imageNum == 1) {
                textView.text =
                    getString(
                        R.string.cgallery_multi_picker_select_image,
                        imageNum, createAlbumName
                    )
            } else {
                textView.text =
                    getString(
                        R.string.cgallery_multi_picker_select_images,
                        imageNum, createAlbumName
                    )
            }
        } else if (imageNum != 0) {
            textView.text =
                getString(
                    R.string.cgallery_multi_picker_select_project,
                    selectedItems.size, createAlbumName
                )
        }
    }
}
