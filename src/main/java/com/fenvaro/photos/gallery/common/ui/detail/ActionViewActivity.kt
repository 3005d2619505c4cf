/*
 * Shows one image that another app opens through an ACTION_VIEW intent, with a zoomable viewer, a
 * themed toolbar and bottom bar, share and edit actions, an optional gift view and a banner ad.
 * onCreate sets up the shared NightModeChecker and binds the views, then checks the intent. For
 * image MIME types it queries the content URI on an IO coroutine, stores the resulting ImageItem
 * and hands the URI to the image view on the UI thread. imageItem is the shared state: share and
 * edit clicks return early until that query has filled it. setFullScreen toggles system UI flags
 * and the visible chrome, and the MediaPlayer callbacks control the mute and start of the video
 * view.
 */
package com.fenvaro.photos.gallery.common.ui.detail

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import compat.ColorUtils

import com.fenvaro.photos.gallery.common.widget.CompatVideoView
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.google.android.gms.ads.AdView

import device.DeviceChecker

import app.display.NightModeChecker

import gift.GiftUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.detail.ActionViewClickListener
import app.detail.MenuItemClickListener

import net.fenvaro.android.xmlparser.ads.AdsHelper
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView

import app.prefs.PrefsManager

import app.display.StatusBarHelper

import app.util.PermissionChecks

import videoeditor.trimmer.videoeffects.glitch.R

import java.lang.ref.WeakReference

/**
 * The activity is its own click and MediaPlayer listener, so onClick tells the views apart by id.
 */
class ActionViewActivity : AppCompatActivity(),
    View.OnClickListener,
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnInfoListener,
    MediaPlayer.OnCompletionListener {

    private lateinit var detailToolBar: Toolbar
    private lateinit var imageView: SubsamplingScaleImageView
    private lateinit var titleView: AppCompatTextView
    private lateinit var subtitleView: AppCompatTextView

    private lateinit var containerLayout: FrameLayout
    private lateinit var bottomBar: LinearLayout
    /**
     * Exposed as a field for Java callers; it holds the last value passed to setFullScreen.
     */
    @JvmField
    var fullScreen = false
    private lateinit var bannerAdLayout: FrameLayout
    private var bannerAd: AdView? = null

    private lateinit var videoView: CompatVideoView
    private lateinit var videoLayout: FrameLayout
    private lateinit var muteButton: ImageView

    private var audioManager: AudioManager? = null
    /**
     * Written from the IO coroutine once the query succeeds; it stays null for non-image types, an
     * empty cursor or a thrown exception.
     */
    @JvmField
    var imageItem: ImageItem? = null

    /**
     * Built when the activity is constructed and attached to the toolbar menu only on the
     * ACTION_VIEW path.
     */
    private val menuItemListener: Toolbar.OnMenuItemClickListener = MenuItemClickListener(this)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // create the shared theme state once, otherwise only refresh its context
        val nightModeChecker: NightModeChecker? = NightModeChecker.instance
        if (nightModeChecker == null) {
            val nightModeChecker = NightModeChecker()
            val prefsManager = PrefsManager.getInstance(this)
            nightModeChecker.listener = prefsManager
            nightModeChecker.mode = prefsManager.theme
            nightModeChecker.contextRef = WeakReference(this)
            NightModeChecker.instance = nightModeChecker
        } else {
            // The context is held weakly, so the shared checker does not keep this activity alive
            // after it is destroyed.
            nightModeChecker.contextRef = WeakReference(this)
        }
        // Both branches leave instance set, so the !! holds here; isDarkMode is read once and
        // picks every colour and icon below.
        val isDarkMode = NightModeChecker.instance!!.isNightMode

        // The layout must be set before any findViewById call; each !! throws if the layout lacks
        // that id.
        setContentView(R.layout.activity_action_view)
        StatusBarHelper.setupSystemBars(this, false)
        detailToolBar = findViewById<Toolbar>(R.id.cgallery_detail_toolbar)!!
        imageView = findViewById<SubsamplingScaleImageView>(R.id.iv_pager_image)!!
        titleView = findViewById<AppCompatTextView>(R.id.tv_title)!!
        subtitleView = findViewById<AppCompatTextView>(R.id.tv_subtitle)!!
        titleView.setTextColor(
            ColorUtils.getColor(
                this,
                if (isDarkMode) R.color.dark_search_text_subtitle else R.color.search_text_subtitle
            )
        )
        subtitleView.setTextColor(
            ColorUtils.getColor(
                this, if (isDarkMode) R.color.dark_cgallery_album_adapter_count_color
                else R.color.cgallery_album_adapter_count_color
            )
        )
        containerLayout = findViewById<FrameLayout>(R.id.container)!!
        bottomBar = findViewById<LinearLayout>(R.id.bottom_bar)!!

        // 设置背景颜色
        @ColorRes val bgColorRes =
            if (isDarkMode) R.color.dark_cgallery_detail_toolbar_color else R.color.cgallery_detail_toolbar_color
        bottomBar.setBackgroundResource(bgColorRes)
        detailToolBar.setBackgroundResource(bgColorRes)

        bannerAdLayout = findViewById<FrameLayout>(R.id.detail_bannerAd)!!
        videoView = findViewById<CompatVideoView>(R.id.cgallery_detail_video)!!
        videoLayout = findViewById<FrameLayout>(R.id.video_layout)!!
        muteButton = findViewById<ImageView>(R.id.cgallery_detail_video_mute)!!

        muteButton.setOnClickListener(this)

        run {
            val view =
                findViewById<TextView>(R.id.cgallery_detail_video_playVideo)!!
            view.setOnClickListener(this)
        }

        // The gift view is added as a lifecycle observer, so it follows this activity's lifecycle,
        // and it is shown only when both checks pass.
        if (DeviceChecker.isSupported() && !GiftUtils.isGiftHidden()) {
            val iv_gift_cover =  findViewById<GiftSwitchView>(R.id.iv_gift_cover)!!
            lifecycle.addObserver(iv_gift_cover)
            iv_gift_cover.visibility = View.VISIBLE
            GiftUtils.bindGiftView(this, iv_gift_cover)
        }

        // 变更图标
        detailToolBar.setNavigationIcon(if (isDarkMode) R.drawable.common_btn_back_black_dark else R.drawable.common_btn_back_black)

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager


        findViewById<View>(R.id.layout_cgallery_detail_share)!!.setOnClickListener(this)
        findViewById<View>(R.id.layout_cgallery_detail_edit)!!.setOnClickListener(this)

        // The banner is created before the intent is checked, so even the finish() path builds
        // one; onDestroy removes and destroys it.
        bannerAd = AdsHelper.getInstance().createBannerAd(applicationContext, bannerAdLayout, null)
        val action = intent.action
        val uri = intent.data
        val type = intent.type

        // Only ACTION_VIEW with a data URI is handled; any other intent closes the activity
        // straight away.
        if (Intent.ACTION_VIEW == action && uri != null) {
            detailToolBar.setNavigationIcon(if (isDarkMode) R.drawable.common_btn_back_black_dark else R.drawable.common_btn_back_black)
            detailToolBar.setNavigationOnClickListener(ActionViewClickListener(this, DEFAULT_VALUE))
            detailToolBar.inflateMenu(R.menu.cgallery_menu_detail_toolbar)
            detailToolBar.setOnMenuItemClickListener(menuItemListener)
            // The content resolver query runs off the main thread, and every view change is posted
            // back with runOnUiThread.
            CoroutineScope(Dispatchers.IO).launch {
                // query image db
                if (type != null && type.contains("image")) {
                    runOnUiThread {
                        bottomBar.visibility = View.VISIBLE
                        videoView.visibility = View.GONE
                    }
                    try {
                        // There is no selection or sort order, so the query returns the row or
                        // rows for this URI, and only the first is read.
                        val cursor = contentResolver.query(
                            uri,
                            ImageItem.PROJECTION,
                            null,
                            null,
                            null
                        )
                        cursor?.use {
                            if (cursor.moveToFirst()) {
                                imageItem = ImageItem.CREATOR.fromCursor(it)
                                if (imageItem != null) {
                                    runOnUiThread {
                                        // The orientation is set before the image, so the EXIF
                                        // rotation tag is applied when the source loads.
                                        imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF)
                                        imageView.setImage(ImageSource.uri(uri))
                                    }
                                }
                            }
                        }
                        cursor?.close()
                    } catch (e: Exception) {
                    }
                }
            }
        } else {
            finish()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_cgallery_detail_share -> {
                // Share and edit need the ImageItem from the query and return without action while
                // it is null.
                val imageItem = imageItem ?: return
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(
                    Intent.EXTRA_STREAM,
                    imageItem.getShareUri(this)
                )
                intent.type = imageItem.mimeType
                // A chooser is shown so the user picks the target app for the stream URI and MIME
                // type.
                startActivity(
                    Intent.createChooser(
                        intent,
                        getString(R.string.cgallery_share)
                    )
                )
            }
            R.id.layout_cgallery_detail_edit -> {
                val imageItem = imageItem ?: return
                // Editing is delegated to the callback proxy; when none is registered the click
                // does nothing.
                val callbackProxy = PermissionChecks.getCGalleryCallbackProxy() ?: return
                val veHandlerCallBack = callbackProxy.item
                veHandlerCallBack.onEditImage(this, imageItem.getShareUri(this), imageItem.mimeType)
            }

            R.id.cgallery_detail_video_mute -> {
                // Selected means sound on: false to true calls setStreamMute(false) and unmutes,
                // while true to false mutes. This acts on the whole music stream, not only this
                // view.
                muteButton.isSelected = !muteButton.isSelected
                audioManager?.setStreamMute(AudioManager.STREAM_MUSIC, !muteButton.isSelected)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ad views are detached from the layout before the AdView itself is destroyed.
        bannerAdLayout.removeAllViews()
        bannerAd?.destroy()
    }

    companion object {
        /**
         * Passed to ActionViewClickListener for the toolbar navigation click.
         */
        const val DEFAULT_VALUE = 0

        @JvmStatic
        fun setFullScreen(activity: ActionViewActivity, fullScreen: Boolean) {
            activity.fullScreen = fullScreen
            if (activity.window == null) return
            val decorView = activity.window.decorView
            // Only three flags are ORed in or masked out, so any other system UI flags already on
            // the decor view are kept.
            var uiOptions = decorView.systemUiVisibility
            if (fullScreen) {
                uiOptions = uiOptions or View.SYSTEM_UI_FLAG_FULLSCREEN
                uiOptions = uiOptions or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                uiOptions = uiOptions or View.SYSTEM_UI_FLAG_IMMERSIVE
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                // INVISIBLE keeps the toolbar's space in the layout, while the banner and bottom
                // bar use GONE and give up theirs.
                activity.detailToolBar.setVisibility(View.INVISIBLE)
                activity.containerLayout.setBackgroundColor(
                    ColorUtils.getColor(
                        activity,
                        R.color.cgallery_zoom_statusbar_color
                    )
                )
                activity.bannerAd?.setVisibility(View.GONE)
                activity.bottomBar.setVisibility(View.GONE)
            } else {
                uiOptions = uiOptions and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
                uiOptions = uiOptions and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv()
                uiOptions = uiOptions and View.SYSTEM_UI_FLAG_IMMERSIVE.inv()
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                activity.detailToolBar.setVisibility(View.VISIBLE)
                activity.containerLayout.setBackgroundColor(
                    ColorUtils.getColor(
                        activity,
                        R.color.cgallery_details_color_background
                    )
                )
                activity.bannerAd?.setVisibility(View.VISIBLE)
                activity.bottomBar.setVisibility(View.VISIBLE)
            }
            decorView.systemUiVisibility = uiOptions
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only forwards to the superclass; this activity does no handling of its own for
        // permission results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onCompletion(mp: MediaPlayer?) {

    }

    /**
     * Returning false reports every info event as not handled.
     */
    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        return false
    }

    /**
     * When playback is ready, the music stream is muted, the mute button is enabled and the video
     * starts.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        audioManager?.let {
            // isStreamMute exists only from API 23, so older versions call setStreamMute(true)
            // without checking first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!it.isStreamMute(AudioManager.STREAM_MUSIC)) {
                    it.setStreamMute(AudioManager.STREAM_MUSIC, true)
                }
            } else {
                it.setStreamMute(AudioManager.STREAM_MUSIC, true)
            }
        }
        muteButton.setEnabled(true)
        videoView.start()

    }
}
