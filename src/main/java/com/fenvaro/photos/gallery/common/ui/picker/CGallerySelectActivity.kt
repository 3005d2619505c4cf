/*
 * Hosts a SelectFragment whose mode comes from the launching intent. The action chooses between
 * collage, plain select and single-URI pick, and the extras, or the MIME type of a pick intent,
 * supply the counts and media type. onCreate settles the fields in a fixed order (action, then
 * extras, then the URI-pick and collage overrides) and writes them into the fragment's arguments.
 * When the activity is re-entered with a MediaItem result, that item and the "args-from-fragment"
 * string are posted as an ActivityReenterEvent on the default EventBus.
 */
package com.fenvaro.photos.gallery.common.ui.picker

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.commit
import com.fenvaro.photos.gallery.data.bean.MediaItem
import compat.ColorUtils
import app.events.ActivityReenterEvent
import app.fullscreen.FullScreenActivity
import app.dialog2.SelectFragment
import org.greenrobot.eventbus.EventBus
import app.display.setupStatusBar
import videoeditor.trimmer.videoeffects.glitch.R

class CGallerySelectActivity : FullScreenActivity() {

    private var mediaType: Int = 0
    /**
     * Stays true unless the action matches the select, URI-pick or pick form, so an intent with no
     * action opens in collage mode.
     */
    private var isCollage: Boolean = true
    private var isUriPick: Boolean = false
    private var maxPicked: Int = 9
    private var minPicked: Int = 1
    /**
     * Replaced only by a non-zero key-media-type extra or by collage mode, otherwise it stays 2.
     */
    private var selectType: Int = 2
    private var selectActivityBundle: Bundle? = null
    private var backgroundColorType: Int = 0
    private var videoContain4k: Boolean = true
    private var selectActivityFinish: Boolean = true

    @Suppress("DEPRECATION")
    override fun onActivityReenter(resultCode: Int, intent: Intent?) {
        // A result is forwarded only when it succeeded and carries an intent, and the superclass
        // is called in every case.
        if (resultCode == RESULT_OK && intent != null) {
            // The extras need the class loader that knows MediaItem before the parcelable can be
            // read back out of them.
            intent.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val mediaItem = intent.getParcelableExtra<MediaItem>("key-result-shared")
            val argsFrom = intent.getStringExtra("args-from-fragment")
            if (mediaItem != null) {
                EventBus.getDefault().post(ActivityReenterEvent(mediaItem, argsFrom))
            }
        }
        super.onActivityReenter(resultCode, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_select)
        setupStatusBar(this, galleryReady)
        val color = ColorUtils.getColor(
            this,
            if (galleryReady) R.color.cgallery_zoom_statusbar_color else R.color.cgallery_white_status
        )
        window.decorView.setBackgroundColor(color)
        var isParseIntent = false
        intent.action?.let { action ->
            if (action.startsWith("cgallery.intent.action.SELECT")) {
                isCollage = false
            } else if (action.startsWith("cgallery.intent.action.URI-PICK")) {
                isUriPick = true
                isCollage = false
            } else if (action == Intent.ACTION_PICK) {
                isUriPick = true
                isCollage = false
                // A pick intent with no MIME type leaves mediaType at 0 and isParseIntent false,
                // so its extras are still read below.
                intent.type?.let { type ->
                    when (type) {
                        "image/*" -> {
                            mediaType = 1
                        }
                        "video/*" -> {
                            mediaType = 2
                        }
                        else -> {
                            mediaType = 0
                        }
                    }
                    isParseIntent = true
                }
            }
        }
        if (intent.extras != null && !isParseIntent) {
            val extras = intent.extras
            extras?.let {
                if (it.containsKey("key-background-color-type")) {
                    backgroundColorType = it.getInt("key-background-color-type", 0)
                }
                maxPicked = it.getInt("key-max-picked", 9)
                // A missing key gives 0 here, and false for the two booleans below, even though
                // those fields start at 1 and true.
                minPicked = it.getInt("key-min-picked")
                // A value of 1 sets both mediaType and selectType to 1, while 0 keeps selectType
                // at 2.
                mediaType = it.getInt("key-media-type", 0)
                    .also { type ->
                        if (type != 0) {
                            selectType = type
                        }
                    }
                videoContain4k = it.getBoolean("key-video-contain-4k")
                selectActivityFinish = it.getBoolean("key-select-activity-finish")
                selectActivityBundle = it.getBundle("key-select-activity-bundle")
            }
        }
        // Single-URI picking always allows just one item, overriding any key-max-picked extra.
        if (isUriPick) {
            maxPicked = 1
        }
        // Runs after the extras, so they cannot change collage settings. An intent with no action
        // and key-min-picked 5 still ends with images only and minPicked 2.
        if (isCollage) {
            mediaType = 1
            selectType = 1
            minPicked = 2
        }
        val supportFragmentManager = supportFragmentManager
        supportFragmentManager.commit {
            // Starts from the intent's extras, so unrelated extras pass through to the fragment,
            // and the keys written below overwrite any of the same name.
            val args = intent.extras ?: Bundle()
            // When galleryReady is true the type is forced to 1, otherwise the value from the
            // extras, or 0, is used.
            args.putInt("key-background-color-type", if (galleryReady) 1 else backgroundColorType)
            args.putInt("key-max-picked", maxPicked)
            args.putInt("key-min-picked", minPicked)
            args.putInt("key-select-type", selectType)
            args.putInt("key-media-type", mediaType)
            args.putBoolean("key-is-collage", isCollage)
            args.putBoolean("key-is-select-single-uri", isUriPick)
            args.putBoolean("key-video-contain-4k", videoContain4k)
            args.putBoolean("key-select-activity-finish", selectActivityFinish)
            selectActivityBundle?.let { args.putBundle("key-select-activity-bundle", it) }
            val selectFragment = SelectFragment()
            selectFragment.arguments = args
            replace(R.id.container, selectFragment, null)
        }
    }

}
