/*
 * Hosts a media picker screen by placing a MediaPickerFragment in the container, tagged with that
 * class's simple name. On first creation it reads the launching intent's media type and
 * action-specific extras and packs them into the fragment's arguments. After recreation it finds
 * the fragment again by the same tag instead of adding another. Activity results are passed on to
 * that fragment.
 */
package com.fenvaro.photos.gallery.common.ui.picker

import android.content.Intent
import android.os.Bundle
import compat.ColorUtils
import app.fullscreen.FullScreenActivity
import app.dialog2.MediaPickerFragment
import util.addFragment
import app.display.setupStatusBar
import videoeditor.trimmer.videoeffects.glitch.R

class CGalleryPickerActivity : FullScreenActivity() {

    private var mediaType = 0
    private var newAlbumName: String? = null

    private lateinit var pickerFragment: MediaPickerFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupStatusBar(this, galleryReady)
        setContentView(R.layout.activity_c_gallery_picker)
        val color = ColorUtils.getColor(
            this,
            if (galleryReady) R.color.cgallery_zoom_statusbar_color else R.color.cgallery_white_status
        )
        window.decorView.setBackgroundColor(color)
        // Defaults to true and is changed only for the album-pick action, where missing extras
        // also leave it true.
        var isSupportMoviesDirPick = true
        intent?.let { intent ->
            mediaType = intent.getIntExtra("key-media-type", 0)
            // The album name is read only for the media-pick action, so other actions send no
            // createAlbumName argument.
            if (intent.action == "cgallery.intent.action.MEDIA-PICK") {
                newAlbumName = intent.getStringExtra("key-new-album-name")
            } else if (intent.action == "cgallery.intent.action.ALBUM-PICK") {
                isSupportMoviesDirPick = intent.extras?.getBoolean("key-support-movies-dir") ?: true
            }
        }
        // Only a fresh start adds the fragment, because on restore the fragment manager has
        // already re-added it and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            val args = intent.extras ?: Bundle()
            args.putInt("mediaType", mediaType)
            args.putBoolean("supportMoviesDir", isSupportMoviesDirPick)
            newAlbumName?.let { args.putString("createAlbumName", it) }
            val fragment = MediaPickerFragment()
            fragment.arguments = args
            pickerFragment = fragment
            addFragment(
                this,
                pickerFragment,
                R.id.container,
                MediaPickerFragment::class.simpleName,
                false
            )
        } else {
            (supportFragmentManager.findFragmentByTag(MediaPickerFragment::class.simpleName) as? MediaPickerFragment)?.let {
                pickerFragment = it
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The reference stays unset if no tagged fragment was found after recreation, and reading
        // an unset lateinit property would throw.
        if (::pickerFragment.isInitialized) {
            pickerFragment.onActivityResult(requestCode, resultCode, data)
        }
    }
}
