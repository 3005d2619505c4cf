/*
 * Implements the bottom action bar of a media detail screen. It inflates a fixed row of action
 * cells, and each assignment to mediaItem decides which cells are visible for private, recycled or
 * ordinary items. Taps on the cells and on items of the overflow popup are all routed to one
 * BottomBarClickCallback. The bar itself only does visual work: the favorite icon state, the popup
 * menu and the move-to-private dialog. Each themed path first makes sure the shared
 * NightModeChecker.instance exists and points at a current context before it reads the night-mode
 * flag. The host should set mediaItem, mDataSourceSize, mSlideController and the callback before
 * the user taps, because the handlers read them at tap time.
 */
package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.view.Menu
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import compat.ColorUtils
import app.detail.AutoPlayController
import app.detail.ContextRefs
import app.detail.DismissClickListener
import app.gallery.dialog.ActionClickListener
import app.display.NightModeChecker
import app.prefs.PrefsManager
import app.util3.StorageHelper
import app.ui.widgets.BarEnabler
import app.ui.widgets.CenteredDialog
import java.lang.ref.WeakReference
import videoeditor.trimmer.videoeffects.glitch.R

/**
 * Acts as its own click listener and popup-menu listener, so one instance serves all seven cells
 * and every overflow menu item.
 */
class BottomControlBar : LinearLayout, View.OnClickListener,
    PopupMenu.OnMenuItemClickListener {

    /**
     * The setter re-runs the visibility rules on every assignment. Private takes precedence over
     * recycled, so an item flagged as both shows delete, decryption and more. Assigning null
     * stores it but leaves the cells and the favorite icon as they were, and it makes both click
     * handlers return early.
     */
    var mediaItem: MediaItem? = null
        set(value) {
            field = value
            if (value != null) {
                // This is synced before the branch, so the favorite icon is already correct if a
                // later item makes the cell visible again.
                favoriteView.isSelected = value.isFavorite
                if (value.isPrivate) {
                    shareLayout.visibility = View.GONE
                    favoriteLayout.visibility = View.GONE
                    editLayout.visibility = View.GONE
                    deleteLayout.visibility = View.VISIBLE
                    recoveryLayout.visibility = View.GONE
                    decryptionLayout.visibility = View.VISIBLE
                    moreLayout.visibility = View.VISIBLE
                } else if (value.isRecycled) {
                    shareLayout.visibility = View.GONE
                    favoriteLayout.visibility = View.GONE
                    editLayout.visibility = View.GONE
                    deleteLayout.visibility = View.VISIBLE
                    recoveryLayout.visibility = View.VISIBLE
                    decryptionLayout.visibility = View.GONE
                    moreLayout.visibility = View.GONE
                } else {
                    shareLayout.visibility = View.VISIBLE
                    favoriteLayout.visibility = View.VISIBLE
                    editLayout.visibility = View.VISIBLE
                    deleteLayout.visibility = View.VISIBLE
                    recoveryLayout.visibility = View.GONE
                    decryptionLayout.visibility = View.GONE
                    moreLayout.visibility = View.VISIBLE
                }
            }
        }
    /**
     * Receives every action. When it is null, taps still flip the favorite icon and open the
     * menus, but nothing else happens.
     */
    var mBottomBarClickCallback: BottomBarClickCallback? = null
    var mSlideController: AutoPlayController? = null
    /**
     * Size of the browsed set. The slide-show entry is shown only when this is at least 2, unless
     * mSlideController replaces that rule.
     */
    var mDataSourceSize = DEFAULT_VALUE
    /**
     * When true, the move-to-private entry is hidden from the overflow menu.
     */
    var mIsSimpleMode = false
    lateinit var shareView: View
    private lateinit var editView: View
    lateinit var favoriteView: View
    lateinit var deleteView: View
    private lateinit var recoveryView: View
    private lateinit var decryptionView: View
    private lateinit var moreView: View

    private lateinit var shareLayout: LinearLayout
    private lateinit var editLayout: LinearLayout
    private lateinit var favoriteLayout: LinearLayout
    private lateinit var deleteLayout: LinearLayout
    private lateinit var recoveryLayout: LinearLayout
    private lateinit var decryptionLayout: LinearLayout
    private lateinit var moreLayout: LinearLayout

    /**
     * Works together with mIsSimpleMode. The move-to-private entry is offered only when this is
     * true and simple mode is off.
     */
    var mContainPrivate = true

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Attaches the layout to this bar. Every findViewById below depends on it, and each !!
        // turns a missing id into a crash during construction.
        LayoutInflater.from(context).inflate(R.layout.cgallery_layout_bottom_control_bar, this, true)

        shareView = findViewById(R.id.cgallery_detail_share)!!
        // post defers each BarEnabler until the view's message queue runs it, which is after the
        // constructor has returned. Only share, favorite and delete get one.
        shareView.post(BarEnabler(this, 0))
        editView = findViewById(R.id.cgallery_detail_edit)!!
        favoriteView = findViewById(R.id.cgallery_detail_favorite)!!
        favoriteView.post(BarEnabler(this, 1))
        deleteView = findViewById(R.id.cgallery_detail_delete)!!
        deleteView.post(BarEnabler(this, 2))
        recoveryView = findViewById(R.id.cgallery_detail_recovery)!!
        decryptionView = findViewById(R.id.cgallery_detail_decryption)!!
        moreView = findViewById(R.id.cgallery_detail_more)!!

        shareLayout = findViewById(R.id.layout_cgallery_detail_share)!!
        editLayout = findViewById(R.id.layout_cgallery_detail_edit)!!
        favoriteLayout = findViewById(R.id.layout_cgallery_detail_favorite)!!
        deleteLayout = findViewById(R.id.layout_cgallery_detail_delete)!!
        recoveryLayout = findViewById(R.id.layout_cgallery_detail_recovery)!!
        decryptionLayout = findViewById(R.id.layout_cgallery_detail_decryption)!!
        moreLayout = findViewById(R.id.layout_cgallery_detail_more)!!

        // The listeners are set on the enclosing layouts, not on the icons, so onClick switches on
        // the layout ids.
        shareLayout.setOnClickListener(this)
        editLayout.setOnClickListener(this)
        favoriteLayout.setOnClickListener(this)
        deleteLayout.setOnClickListener(this)
        recoveryLayout.setOnClickListener(this)
        decryptionLayout.setOnClickListener(this)
        moreLayout.setOnClickListener(this)
    }

    /**
     * Builds and shows the overflow popup anchored at v, and returns silently if no item is set.
     * Recycled or private items get the simple menu. Other items get the full menu, with entries
     * pruned for videos and for private-mode settings.
     */
    fun showMoreMenu(v: View) {
        val item = this.mediaItem ?: return
        val context = context ?: return
        val checker = NightModeChecker.instance
        if (checker == null) {
            val newChecker = NightModeChecker()
            val prefsManager = PrefsManager.getInstance(context)
            newChecker.listener = prefsManager
            newChecker.mode = prefsManager!!.theme
            newChecker.contextRef = WeakReference(context)
            NightModeChecker.instance = newChecker
        } else {
            checker.contextRef = WeakReference(context)
        }
        // Chooses the dark or light popup style from the night-mode flag and applies it through a
        // ContextThemeWrapper around the view's context.
        val isNightMode = NightModeChecker.instance!!.isNightMode
        val theme = if (isNightMode) {
            R.style.PopupMenuStyleDark
        } else {
            R.style.PopupMenuStyle
        }
        val contextThemeWrapper = ContextThemeWrapper(context, theme)

        val popupMenu = PopupMenu(contextThemeWrapper, v)
        val menu: Menu
        // True for recycled or private items, which get the reduced menu.
        val isAddWall = item.isRecycled || item.isPrivate
        if (!isAddWall) {
            popupMenu.inflate(R.menu.cgallery_menu_detail_bottom_more)
            menu = popupMenu.menu
            // Videos cannot be set as wallpaper or printed, so those two entries are hidden.
            if (item is VideoItem) {
                menu.findItem(R.id.cgallery_detail_action_setAsWallpaper).isVisible = false
                menu.findItem(R.id.cgallery_detail_action_print).isVisible = false
            }
            if (mIsSimpleMode || !mContainPrivate) {
                menu.findItem(R.id.cgallery_detail_action_move2Private).isVisible = false
            }
        } else {
            popupMenu.inflate(R.menu.cgallery_menu_detail_toolbar_simple)
            menu = popupMenu.menu
        }
        // Info is forced visible in both menu variants.
        menu.findItem(R.id.cgallery_detail_action_info).isVisible = true
        // An item that already has a label gets the edit-label title. The ?. tolerates a menu that
        // lacks this entry.
        if (!TextUtils.isEmpty(item.label)) {
            menu.findItem(R.id.cgallery_detail_action_add_label)?.setTitle(R.string.cgallery_edit_label)
        }
        // This is the baseline rule based on data size. When a slide controller is set, the block
        // below overwrites this value.
        menu.findItem(R.id.cgallery_detail_action_slideShow).isVisible = mDataSourceSize >= 2
        mSlideController?.let { controller ->
            val slideShow = controller
            val menuItem = menu.findItem(R.id.cgallery_detail_action_slideShow)
            // The indices are refreshed before they are counted, so the sizes below reflect the
            // controller's current data.
            slideShow.refreshIndices()
            // Slide show needs more than one item of the media types it plays
            val slideShowEnabled = if (!slideShow.running) {
                // Each clause covers one config. Images only needs imageIndices > 1, videos only
                // needs videoIndices > 1, and both needs allIndices > 1; a config with neither
                // passes all three clauses. Example: images only with 1 image and 3 videos gives
                // false, so the entry is hidden even when mDataSourceSize is 4.
                val options = slideShow.config
                (!options.isContainImage || options.isContainVideo || slideShow.imageIndices.size > 1) &&
                    (options.isContainImage || !options.isContainVideo || slideShow.videoIndices.size > 1) &&
                    (!options.isContainImage || !options.isContainVideo || slideShow.allIndices.size > 1)
            } else {
                // While a show is running, any two items of either type are enough.
                slideShow.allIndices.size >= 2
            }
            menuItem.isVisible = slideShowEnabled
        }
        popupMenu.setOnMenuItemClickListener(this)
        // Throws when the popup has no anchor, instead of silently showing nothing.
        popupMenu.show()
    }


    /**
     * Dispatches taps by layout id, and returns early if the view or item is null. It first
     * refreshes the shared night-mode checker with the tapped view's context.
     */
    override fun onClick(v: View?) {
        if(v == null) return
        val item = this.mediaItem ?: return
        val context = v.context
        val checker = NightModeChecker.instance
        if (checker == null) {
            val newChecker = NightModeChecker()
            val prefsManager = PrefsManager.getInstance(context)
            newChecker.listener = prefsManager
            newChecker.mode = prefsManager!!.theme
            newChecker.contextRef = WeakReference(context)
            NightModeChecker.instance = newChecker
        } else {
            checker.contextRef = ContextRefs.newWeakReference(checker, context)
        }
        NightModeChecker.instance!!.isNightMode
        when (v.id) {
            R.id.layout_cgallery_detail_share -> {
                mBottomBarClickCallback?.onShare()
            }
            R.id.layout_cgallery_detail_edit -> {
                mBottomBarClickCallback?.onEdit()
            }
            R.id.layout_cgallery_detail_favorite ->{
                // Only the icon is changed here. The item's isFavorite flag is left to the
                // callback, and the next mediaItem assignment resets the icon from that flag.
                val b = !item.isFavorite
                favoriteView.isSelected = b
                mBottomBarClickCallback?.onFavoriteToggle()
            }
            R.id.layout_cgallery_detail_delete ->{
                mBottomBarClickCallback?.onDelete()
            }
            R.id.layout_cgallery_detail_recovery ->{
                mBottomBarClickCallback?.onRecovery()
            }
            R.id.layout_cgallery_detail_decryption ->{
                mBottomBarClickCallback?.onDecryption()
            }
            R.id.layout_cgallery_detail_more ->{
                // The more cell itself is the popup's anchor.
                showMoreMenu(v)
            }
        }
    }



    companion object {
        /**
         * Initial mDataSourceSize. It keeps the slide-show entry hidden until the host sets a size
         * or a slide controller.
         */
        const val DEFAULT_VALUE = 0
    }

    /**
     * Maps the popup item id to a callback method; a null item matches no branch. Move-to-private
     * opens a confirmation dialog here instead of calling the callback. Returns false for every
     * item, including the ones it handles.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {

        when (item?.itemId) {
            R.id.cgallery_detail_action_rotate ->{
                mBottomBarClickCallback?.onRotate()
            }
            R.id.cgallery_detail_action_info ->{
                mBottomBarClickCallback?.onInfo()
            }
            R.id.cgallery_detail_action_more_editor ->{
                mBottomBarClickCallback?.onMoreEditor()
            }
            R.id.cgallery_detail_action_setAsWallpaper ->{
                mBottomBarClickCallback?.onSetAsWallpaper()
            }
            R.id.cgallery_detail_action_print ->{
                mBottomBarClickCallback?.onPrint()
            }
            R.id.cgallery_detail_action_add_label ->{
                mBottomBarClickCallback?.onAddLabel()
            }
            R.id.cgallery_detail_action_slideShow ->{
                mBottomBarClickCallback?.onSlideShow()
            }
            R.id.cgallery_detail_action_rename ->{
                mBottomBarClickCallback?.onRename()
            }
            R.id.cgallery_detail_action_copy2Album -> {
                mBottomBarClickCallback?.onCopyToAlbum()
            }
            R.id.cgallery_detail_action_move2Album -> {
                mBottomBarClickCallback?.onMoveToAlbum()
            }

            R.id.cgallery_detail_action_move2Private -> {
                val context = context
                val checker = NightModeChecker.instance
                if (checker == null) {
                    val newChecker = NightModeChecker()
                    val prefsManager = PrefsManager.getInstance(context)
                    newChecker.listener = prefsManager
                    newChecker.mode = prefsManager!!.theme
                    newChecker.contextRef = WeakReference(context)
                    NightModeChecker.instance = newChecker
                } else {
                    checker.contextRef = ContextRefs.newWeakReference(checker, context)
                }
                val isNightMode = NightModeChecker.instance!!.isNightMode
                // The dialog style, background, title color and content color all follow the same
                // night-mode flag.
                val dialog = CenteredDialog(
                    context,
                    if (isNightMode) R.style.cgallery_MaterialComponents_MaterialAlertDialogDark else R.style.cgallery_MaterialComponents_MaterialAlertDialog
                )
                val root = LayoutInflater.from(getContext())
                    .inflate(R.layout.dialog_move_to_private_layout, null)
                root.setBackgroundResource(if (isNightMode) R.drawable.dark_dialog_move_private_bg else R.drawable.dialog_move_private_bg)

                val title: TextView = root.findViewById(R.id.title)!!
                val contentColor = ColorUtils.getColor(context,
                    if (isNightMode) R.color.dark_dialog_move_private_title else R.color.dialog_move_private_title
                )
                title.setTextColor(contentColor)
                val titleNormalColor = ColorUtils.getColor(context,
                    if (isNightMode) R.color.dark_dialog_move_private_content_text else R.color.dialog_move_private_content_text
                )
                val content: AppCompatTextView = root.findViewById(R.id.content)!!
                content.setTextColor(titleNormalColor)
                // With scoped storage and no private password set, the dialog swaps in the
                // uninstall warning text and adds a notice icon to the title. Otherwise the
                // layout's default text stays.
                if (StorageHelper.isScopedStorage()) {
                    if (PrefsManager.getInstance(getContext()).privatePassword == null) {
                        content.setText(R.string.cgallery_privacy_uninstall_tips)
                        title.setText(R.string.cgallery_if_move2Private)
                        val drawable: Drawable? =
                            ColorUtils.Drawables.getDrawable(context, R.drawable.view_ic_notice)
                        // setCompoundDrawables uses the drawable's bounds as they are, so the
                        // bounds are set here to 52 by 52 pixels.
                        drawable?.setBounds(Rect(0, 0, 52, 52))
                        title.compoundDrawablePadding =
                            context.resources.getDimensionPixelSize(R.dimen.dialog_move_private_title_drawable_padding)
                        title.setCompoundDrawables(drawable, null, null, null)
                    }
                }
                // Confirm and cancel are wired to the dialog before it is shown.
                root.findViewById<TextView>(R.id.confirm)!!.setOnClickListener(
                    ActionClickListener(dialog, this)
                )
                root.findViewById<View>(R.id.cancel)!!.setOnClickListener(DismissClickListener(dialog, 7))
                dialog.setContentView(root)
                dialog.show()
                // Clearing the decor background after show leaves only root's own background
                // visible.
                if (dialog.window != null) {
                    dialog.window!!.decorView?.setBackgroundResource(0)
                }
            }
        }
        return false
    }

    /**
     * Host-side handler for the bar's actions. The bar calls these methods and does no work of its
     * own beyond the favorite icon, the popup and the move-to-private dialog.
     */
    interface BottomBarClickCallback {
        fun onShare()
        fun onEdit()
        fun onFavoriteToggle()
        fun onDelete()
        fun onRecovery()
        fun onDecryption()
        fun onMoreEditor()
        fun onRotate()
        fun onInfo()
        fun onSetAsWallpaper()
        fun onPrint()
        fun onAddLabel()
        fun onSlideShow()
        fun onRename()
        fun onCopyToAlbum()
        fun onMoveToAlbum()
        fun onDismiss2()

    }

}
