/*
 * A bottom action bar for a media selection, with delete, edit, share, rename, favourite and more
 * buttons, each made of a layout and a label that are enabled or selected together. The owner
 * drives it: updateForItems sets enablement and the favourite state from the selected items, and
 * updateForCount sets rename and delete from a count. setSingleItemMode and mIsSimpleMode choose
 * which buttons show. Taps go to ActionCallback, and the favourite button toggles its own state.
 * Hiding the view disables delete, share and edit until the next update.
 */
package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import app.detail.ContextRefs
import app.display.NightModeChecker
import app.prefs.PrefsManager
import java.lang.ref.WeakReference
import videoeditor.trimmer.videoeffects.glitch.R

class SelectedControllerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Receives every button tap; while it is null, taps do nothing.
     */
    var mCallback: ActionCallback? = null

    private val deleteLayout: LinearLayout
    private val editLayout: LinearLayout
    private val shareLayout: LinearLayout
    private val renameLayout: LinearLayout
    private val favoriteLayout: LinearLayout
    private val moreLayout: LinearLayout

    private val deleteText: View
    private val editText: View
    private val shareText: View
    private val renameText: View
    private val favoriteText: View
    private val moreText: View

    /**
     * True only when every item in the last non-empty updateForItems call is a favourite; a
     * favourite tap flips it, so the next tap sends the opposite value.
     */
    private var mFavorite = true

    /**
     * Set at the end of init, so onVisibilityChanged ignores any call made before the views are
     * assigned.
     */
    private var initialized = false

    /**
     * Both this setter and setSingleItemMode change editLayout's visibility, so whichever runs
     * last decides it.
     */
    var mIsSimpleMode = false
        set(isSimpleMode) {
            field = isSimpleMode
            if (isSimpleMode) {
                editLayout.visibility = View.GONE
            } else {
                editLayout.visibility = View.VISIBLE
            }
        }

    /**
     * Single mode shows rename and hides share, edit, favourite and more; delete's visibility is
     * not touched.
     */
    fun setSingleItemMode(single: Boolean) {
        if (single) {
            shareLayout.visibility = View.GONE
            renameLayout.visibility = View.VISIBLE
            editLayout.visibility = View.GONE
            favoriteLayout.visibility = View.GONE
            moreLayout.visibility = View.GONE
        } else {
            shareLayout.visibility = View.VISIBLE
            renameLayout.visibility = View.GONE
            editLayout.visibility = View.VISIBLE
            favoriteLayout.visibility = View.VISIBLE
            moreLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Null or empty input disables every button except rename and clears the favourite highlight.
     */
    fun updateForItems(selectedImages: List<MediaItem>?) {
        if (selectedImages != null && selectedImages.isNotEmpty()) {
            deleteLayout.isEnabled = true
            moreLayout.isEnabled = true
            favoriteLayout.isEnabled = true

            deleteText.isEnabled = true
            moreText.isEnabled = true
            favoriteText.isEnabled = true
            // Starts true and is cleared by any non-favourite item, so a favourite image plus a
            // non-favourite video gives false.
            mFavorite = true

            var imageFlag = false
            var videoFlag = false
            for (mediaItem in selectedImages) {
                if (!mediaItem.isFavorite) {
                    mFavorite = false
                }
                // Stop as soon as both an image and a video, and a non-favourite item, have been seen
                if (mediaItem is ImageItem) {
                    imageFlag = true
                    // Once both kinds and a non-favourite have been seen, no later item can change
                    // any result.
                    if (videoFlag && !mFavorite) {
                        break
                    }
                } else if (mediaItem is VideoItem) {
                    videoFlag = true
                    if (imageFlag && !mFavorite) {
                        break
                    }
                }
            }

            favoriteLayout.isSelected = mFavorite
            favoriteText.isSelected = mFavorite

            // A mix of images and videos, such as one image and one video, disables both share and
            // edit.
            if (imageFlag && videoFlag) {
                shareLayout.isEnabled = false
                editLayout.isEnabled = false

                shareText.isEnabled = false
                editText.isEnabled = false

            } else {
                shareLayout.isEnabled = true
                shareText.isEnabled = true

                // Edit needs 2 to 9 items and no video: three images enable it, while one image,
                // ten images or any video disable it.
                editLayout.isEnabled = selectedImages.size in 2..9 && !videoFlag
                editText.isEnabled = selectedImages.size in 2..9 && !videoFlag
            }
        } else {
            shareLayout.isEnabled = false
            editLayout.isEnabled = false
            deleteLayout.isEnabled = false
            favoriteLayout.isEnabled = false
            favoriteLayout.isSelected = false
            moreLayout.isEnabled = false

            shareText.isEnabled = false
            editText.isEnabled = false
            deleteText.isEnabled = false
            favoriteText.isEnabled = false
            favoriteText.isSelected = false
            moreText.isEnabled = false
        }
    }

    /**
     * Rename needs exactly one item and delete at least one; delete is also set by updateForItems,
     * so the later call wins.
     */
    fun updateForCount(count: Int) {
        renameLayout.isEnabled = count == 1
        renameText.isEnabled = count == 1
        deleteLayout.isEnabled = count > 0
        deleteText.isEnabled = count > 0
    }

    init {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.cgallery_selected_controller, this, true)

        // Create the shared night mode checker, or point it at this context
        val checker = NightModeChecker.instance
        if (checker == null) {
            val newChecker = NightModeChecker()
            newChecker.listener = PrefsManager.getInstance(context)
            newChecker.mode = newChecker.listener!!.theme
            newChecker.contextRef = WeakReference(context)
            NightModeChecker.instance = newChecker
        } else {
            // The existing checker keeps its listener and mode; only its context reference is
            // replaced.
            checker.contextRef = ContextRefs.newWeakReference(checker, context)
        }
        val isNightMode = NightModeChecker.instance!!.isNightMode
        view.setBackgroundResource(if (isNightMode) R.color.dark_select_controll_bg else R.color.select_controll_bg)
        deleteLayout = findViewById(R.id.cgallery_selected_bottom_delete)!!
        editLayout = findViewById(R.id.cgallery_selected_bottom_edit)!!
        shareLayout = findViewById(R.id.cgallery_selected_bottom_share)!!
        renameLayout = findViewById(R.id.cgallery_selected_bottom_rename)!!
        favoriteLayout = findViewById(R.id.cgallery_selected_bottom_favorite)!!
        moreLayout = findViewById(R.id.cgallery_selected_botttom_more)!!

        deleteText = findViewById(R.id.tv_cgallery_selected_bottom_delete)!!
        editText = findViewById(R.id.tv_cgallery_selected_bottom_edit)!!
        shareText = findViewById(R.id.tv_cgallery_selected_bottom_share)!!
        renameText = findViewById(R.id.tv_cgallery_selected_bottom_rename)!!
        favoriteText = findViewById(R.id.tv_cgallery_selected_bottom_favorite)!!
        moreText = findViewById(R.id.tv_cgallery_selected_botttom_more)!!


        deleteLayout.setOnClickListener(this)
        editLayout.setOnClickListener(this)
        shareLayout.setOnClickListener(this)
        renameLayout.setOnClickListener(this)
        favoriteLayout.setOnClickListener(this)
        moreLayout.setOnClickListener(this)
        initialized = true
    }

    override fun onClick(view: View?) {
        val id = view!!.id
        if (id == R.id.cgallery_selected_bottom_delete) {
            mCallback?.onDelete()
        } else if (id == R.id.cgallery_selected_bottom_edit) {
            mCallback?.edit()
        } else if (id == R.id.cgallery_selected_bottom_share) {
            mCallback?.onShare()
        } else if (id == R.id.cgallery_selected_bottom_rename) {
            mCallback?.onRename()
        } else if (id == R.id.cgallery_selected_bottom_favorite) {
            // With no callback set, nothing happens, not even the visual toggle.
            mCallback?.let { callback ->
                if (mFavorite) {
                    mFavorite = false
                    callback.onFavorite(false)
                    favoriteLayout.isSelected = false
                    favoriteText.isSelected = false
                } else {
                    callback.onFavorite(true)
                    mFavorite = true
                    favoriteLayout.isSelected = true
                    favoriteText.isSelected = true
                }
            }
        } else if (id == R.id.cgallery_selected_botttom_more) {
            mCallback?.onMore(moreLayout)
        }
    }

    /**
     * changedView may be this view or an ancestor; rename, favourite and more keep their state.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        if (visibility == GONE && initialized) {
            deleteText.isEnabled = false
            shareText.isEnabled = false
            editText.isEnabled = false
            deleteLayout.isEnabled = false
            shareLayout.isEnabled = false
            editLayout.isEnabled = false
        }
    }

    interface ActionCallback {
        fun onDelete()
        fun edit()
        fun onShare()
        fun onRename()
        fun onFavorite(favorite: Boolean)
        fun onMore(v: View)
    }
}
