/*
 * Shows one media item on a pager page. Glide loads a downscaled preview into imageViewNoScale,
 * and once it arrives the full source goes to the tiled SubsamplingScaleImageView, or the uri goes
 * to the video view. The preview covers the live view until the tiled image reports it has loaded
 * or the player reports its first rendered frame. It comes back during a dismiss drag, on
 * completion and on stop. A play request made before the player is ready is kept in pendingPlay
 * for onPrepared, and a pause caused by onPause is kept in pendingStart for onResume. The adapter
 * sets pagerCallback, the listener and the flags before the view exists, and events go back out
 * through pagerCallback.
 */
package app.detail

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.display.NightModeChecker
import app.prefs.PrefsManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.fenvaro.photos.gallery.common.widget.CompatVideoView
import com.fenvaro.photos.gallery.common.widget.DismissFrameLayout
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import java.lang.ref.WeakReference
import videoeditor.trimmer.videoeffects.glitch.R

/**
 * One pager page showing a single image or video. imageViewNoScale holds the Glide preview,
 * imageView the zoomable tiled image, and videoView the player. The preview covers the live view
 * until that view is ready.
 */
class DetailFragment : Fragment(),
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnInfoListener,
    MediaPlayer.OnCompletionListener {

    /**
     * Read from the arguments in onCreate. When it is null, onViewCreated returns after attaching
     * the dismiss listener, so nothing is loaded.
     */
    var mediaItem: MediaItem? = null
    lateinit var imageView: SubsamplingScaleImageView
    lateinit var imageViewNoScale: ImageView
    lateinit var videoView: CompatVideoView
    /** The centre Play box of a video page: a tap plays or pauses, and it reads Pause (selected) while the video plays. */
    lateinit var fullScreenView: View

    /**
     * Set once the tiled image reports loaded, so neither the Glide callback nor runnable type 2
     * sets the image again.
     */
    var imageLoaded = false
    /**
     * When true, the preview fades in over 300 ms and the Glide callback does not set the full
     * image on image pages.
     */
    var animateEnter = false
    /**
     * Records a start request that startVideo could not carry out; onPrepared consumes it when
     * canAutoPlay is true.
     */
    var pendingPlay = false
    /**
     * Set only when onPause actually paused a playing video, so onResume restarts just that case.
     */
    var pendingStart = false
    /**
     * True after pauseVideo paused playback. onCancel uses it to bring the video view back after a
     * drag.
     */
    var wasPaused = false
    /**
     * Marks a pause made by a drag, so a cancelled drag resumes playback and a user pause stays
     * paused.
     */
    private var pausedByDismiss = false
    /**
     * Keeps the preview visible after a cancelled drag when the tiled image failed to load.
     */
    private var imageLoadFailed = false
    var canAutoPlay = false
    /** Set on every page while a slideshow runs: its video plays once, so that its end moves the show on. */
    var slideShow = false
    var pagerCallback: DetailPagerAdapter.PagerCallback? = null
    lateinit var mOnDismissListener: DismissFrameLayout.DismissListener
    /**
     * Returned by canDismiss, so false blocks the drag before any of the callbacks below run.
     */
    var dismissEnabled = true

    // Shows the static preview while the page is dragged and restores the live view on cancel.
    private val dismissCallback = object : DismissFrameLayout.DismissListener {
        override fun canDismiss() = dismissEnabled

        // Swaps to the static preview, and pauses only a video that is playing, remembering that
        // this drag caused the pause.
        override fun onDrag(dy: Float) {
            imageViewNoScale.visibility = View.VISIBLE
            if (mediaItem is ImageItem) {
                imageView.visibility = View.GONE
            } else {
                videoView.visibility = View.GONE
                if (videoView.isPlaying()){
                    videoView.pause()
                    pausedByDismiss = true
                }
            }
            mOnDismissListener.onDrag(dy)
        }

        // Image pages restore the zoomable view unless loading failed. Video pages restore the
        // player only if it was paused by the drag or by the user, and only a drag pause restarts
        // playback.
        override fun onCancel() {
            if (mediaItem is ImageItem) {
                if (!imageLoadFailed) {
                    imageView.visibility = View.VISIBLE
                    imageViewNoScale.visibility = View.GONE
                }
            }
            else if (pausedByDismiss || wasPaused){
                imageViewNoScale.visibility = View.GONE
                videoView.visibility = View.VISIBLE
                if (pausedByDismiss){
                    videoView.start()
                    wasPaused = false
                }
                pausedByDismiss = false
            }
            mOnDismissListener.onCancel()
        }

        override fun onDismiss() {
            mOnDismissListener.onDismiss()
        }
    }

    /**
     * type 0 is attached to the preview, 1 to the video view, 2 to the tiled image and 3 to the
     * Play box.
     */
    private class VideoControlClickListener(
        private val fragment: DetailFragment,
        private val type: Int
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (type) {
                0 -> {
                    // A preview tap plays directly when the player is already showing and idle;
                    // every other tap is handed to pagerCallback.playVideo.
                    if (fragment.videoView.visibility == View.VISIBLE && !fragment.videoView.isPlaying()) {
                        fragment.startVideo()
                        return
                    }
                    fragment.pagerCallback?.playVideo()
                }
                1, 2 -> fragment.pagerCallback?.playVideo()
                3 -> {
                    // Toggles playback. Only the pause path reports onVideoStarted(false); a start
                    // is reported by startVideo or onInfo.
                    if (fragment.videoView.isPlaying()) {
                        fragment.pauseVideo()
                        fragment.pagerCallback?.onVideoStarted(false)
                    } else {
                        fragment.startVideo()
                    }
                }
            }
        }
    }

    /**
     * type: 0 pauses for onPause, 1 attaches the prepared listener, 2 sets the full image, 3 reveals
     * the zoomable image.
     * Runs from the view's message queue.
     */
    class VideoViewRunnable(private val fragment: DetailFragment, private val type: Int) :
        Runnable {
        override fun run() {
            when (type) {
                // pendingStart is set only if the video was playing, so a paused video stays
                // paused after resume.
                0 -> if (fragment.videoView.isPlaying()) {
                    fragment.pauseVideo()
                    fragment.pendingStart = true
                }
                // Sets the fragment as the prepared listener when the view's message queue runs
                // this.
                1 -> fragment.videoView.setOnPreparedListener(fragment)
                // Sets the full image from the item's uri unless it has loaded already.
                2 -> if (!fragment.imageLoaded) {
                    fragment.mediaItem?.getUri()?.let { fragment.imageView.setImage(ImageSource.uri(it)) }
                }
                // Posted 500 ms after the preview is ready, so the tiled view appears after the
                // preview is on screen.
                3 -> fragment.imageView.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The key matches the one DetailPagerAdapter.createFragment writes.
            mediaItem = it.getParcelable("mediaItem")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_detail_item, container, false)
        // The non-null assertions mean the layout must contain all four ids, or inflation throws
        // here.
        imageView = view.findViewById(R.id.iv_pager_image)!!
        imageViewNoScale = view.findViewById(R.id.iv_image)!!
        videoView = view.findViewById(R.id.cgallery_detail_video)!!
        // Passed on before any uri is set, so the player knows whether a slideshow is running.
        videoView.setSlideShow(slideShow)
        videoView.post(VideoViewRunnable(this, 1))
        imageView.setOrientation(-1)
        imageView.setMinimumTileDpi(160)
        imageView.setMinimumDpi(80)
        imageView.setDoubleTapZoomScale(1.5f)
        mediaItem?.let {
            // The tag lets the page's view be matched by item id. The transition name lets a
            // shared-element transition pair the preview with a view of the same name.
            view.tag = it.id
            imageViewNoScale.transitionName = it.id.toString()
        }
        fullScreenView = view.findViewById(R.id.full_screen_view)!!
        fullScreenView.setOnClickListener(
            VideoControlClickListener(this, 3)
        )
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // After release, the saved surface texture is released too, and the field is cleared so it
        // cannot be released twice.
        videoView.release(true)
        val surfaceTexture = videoView.savedSurfaceTexture
        if (surfaceTexture != null) {
            surfaceTexture.release()
            videoView.savedSurfaceTexture = null
        }
    }

    override fun onPause() {
        super.onPause()
        if (mediaItem is VideoItem) {
            // Posted rather than run inline, so the pause happens on the view's queue after work
            // already queued there.
            videoView.post(VideoViewRunnable(this, 0))
        }
    }

    override fun onResume() {
        super.onResume()
        val item = mediaItem
        if (item is VideoItem && pendingStart) {
            // Restarts only a video that onPause paused, then clears the flag so a later resume
            // does not start it again.
            videoView.post { startVideo() }
            pendingStart = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The layout root must be a DismissFrameLayout, or this cast throws.
        val root: DismissFrameLayout = view as DismissFrameLayout
        root.setDismissListener(dismissCallback)
        val item = mediaItem ?: return
        val uri = item.getUri() ?: return
        val context: Context = root.context
        // Creates the shared night mode checker on first use, otherwise refreshes its context.
        val checker = NightModeChecker.instance
        if (checker == null) {
            val newChecker = NightModeChecker()
            val prefsManager = PrefsManager.Companion.getInstance(context)
            newChecker.listener = prefsManager
            newChecker.mode = prefsManager.theme
            newChecker.contextRef = WeakReference(context)
            NightModeChecker.instance = newChecker
        } else {
            checker.contextRef = WeakReference(context)
        }
        // This is non-null here, because the branch above assigns an instance when none exists.
        val isDarkMode = NightModeChecker.instance!!.isNightMode
        // Both kinds of page route preview taps through type 0.
        imageViewNoScale.setOnClickListener(VideoControlClickListener(this, 0))
        if (item is VideoItem) {
            // Video pages show the player and the Play box and hide the tiled view. Progress is
            // forwarded to the pager as position and duration.
            videoView.visibility = View.VISIBLE
            fullScreenView.visibility = View.VISIBLE
            imageView.visibility = View.GONE
            videoView.setOnPreparedListener(this)
            videoView.setOnCompletionListener(this)
            videoView.setOnInfoListener(this)
            videoView.setOnClickListener(VideoControlClickListener(this, 1))
            videoView.setOnProgressListener { position, duration ->
                pagerCallback?.onItemSwitched(position, duration)
            }
        } else {
            // Image pages hide the player and show the tiled view, which is made invisible again
            // when the preview arrives.
            videoView.visibility = View.GONE
            imageView.visibility = View.VISIBLE
            imageView.setOnClickListener(VideoControlClickListener(this, 2))
            imageView.setOnImageEventListener(object : SubsamplingScaleImageView.DefaultOnImageEventListener() {
                override fun onImageLoaded() {
                    // Hiding the preview here is what reveals the full-resolution image. An error
                    // only records the failure, so the preview stays visible.
                    imageLoaded = true
                    imageViewNoScale.visibility = View.GONE
                }

                override fun onImageLoadError(exception: Exception?) {
                    imageLoadFailed = true
                }
            })
            imageView.setOnStateChangedListener(object : SubsamplingScaleImageView.DefaultOnStateChangedListener() {
                override fun onScaleChanged(newScale: Float, origin: Int) {
                    // Any zoom change calls playVideo while the pager reports playback as not
                    // paused.
                    if (pagerCallback?.isVideoPaused() == false) {
                        pagerCallback?.playVideo()
                    }
                }
            })
        }
        // Requests a square target whose side is the longer screen edge, for example 2400 by 2400
        // on a 1080 by 2400 display, so the preview size does not depend on orientation.
        val load = Glide.with(this)
            .load(uri)
            .override(
                kotlin.math.max(
                    Resources.getSystem().displayMetrics.widthPixels,
                    Resources.getSystem().displayMetrics.heightPixels
                ),
                kotlin.math.max(
                    Resources.getSystem().displayMetrics.widthPixels,
                    Resources.getSystem().displayMetrics.heightPixels
                )
            )
            .placeholder(if (isDarkMode) R.mipmap.icon_photo6_dark else R.mipmap.icon_photo6)
            .signature(item.getCacheKey())
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // A failed preview still reports the item as loaded. Returning false lets
                    // Glide run its own failure handling on the target.
                    pagerCallback?.onItemLoaded(mediaItem!!)
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    pagerCallback?.onItemLoaded(mediaItem!!)
                    // The tiled view is made INVISIBLE rather than GONE, so it keeps its layout
                    // while waiting for runnable type 3.
                    if (item is ImageItem) {
                        imageView.visibility = View.INVISIBLE
                        imageView.postDelayed(VideoViewRunnable(this@DetailFragment, 3), 500)
                    }
                    // The full image or video is set only once and only after the preview arrives.
                    // With animateEnter, image pages leave this to runnable type 2.
                    if (!imageLoaded && mediaItem != null) {
                        val itemUri = mediaItem!!.getUri()
                        if (itemUri != null) {
                            if (mediaItem is ImageItem) {
                                if (!animateEnter) {
                                    imageView.setImage(ImageSource.uri(itemUri))
                                }
                            } else {
                                videoView.setVideoURI(itemUri)
                            }
                        }
                    }
                    // Returning false lets Glide put the drawable into imageViewNoScale itself.
                    return false
                }
            })
        if (animateEnter) {
            // Cross-fading is disabled, so the placeholder is not faded out while the preview
            // fades in. Without animateEnter, a 30 percent size thumbnail shows first.
            val transitionOptions = DrawableTransitionOptions.with(DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(false).build())
            load.transition(transitionOptions)
        } else {
            load.thumbnail(0.3f)
        }
        if (item is VideoItem) {
            load.dontAnimate()
        }
        load.into(imageViewNoScale)
    }

    /**
     * Pauses any playback and leaves only the preview visible.
     */
    fun showStaticImage() {
        pauseVideo()
        videoView.visibility = View.INVISIBLE
        imageView.visibility = View.INVISIBLE
        imageViewNoScale.visibility = View.VISIBLE
    }

    override fun onCompletion(mp: MediaPlayer) {
        // Clears the Play box's selected state, shows the preview again and lets the pager decide
        // what follows, such as the next slide.
        fullScreenView.isSelected = false
        imageViewNoScale.visibility = View.VISIBLE
        videoView.visibility = View.GONE
        pagerCallback?.onVideoEnded()
    }

    override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // A what value of 3 is MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START. Returning true marks
        // the event as handled.
        if (3 == what) {
            pagerCallback?.onVideoStarted(true)
            imageViewNoScale.visibility = View.INVISIBLE
            return true
        }
        return false
    }

    override fun onPrepared(mp: MediaPlayer) {
        mediaItem?.let {
            // The duration is reported only while the fragment is attached and the item is a
            // video.
            if (isAdded && it is VideoItem) {
                pagerCallback?.onVideoDurationKnown(it.duration)
            }
        }
        // The pending play is cleared before startVideo runs, so one request is not carried out
        // twice.
        if (pendingPlay && canAutoPlay) {
            pendingPlay = false
            startVideo()
        }
    }

    fun startVideo() {
        // Plays only when the player is prepared and idle. Any other case, including when it is
        // already playing, records pendingPlay.
        if (!videoView.isPlaying() && videoView.isPrepared()) {
            videoView.visibility = View.VISIBLE
            videoView.start()
            fullScreenView.isSelected = true
            wasPaused = false
            // Mutes when the pager has audio off, and leaves the current mute state alone
            // otherwise.
            if (pagerCallback?.isAudioEnabled() == false) {
                videoView.setMute(true)
            }
            // At position 0 the preview stays until onInfo reports the first frame. When resuming
            // from a later position, the preview is hidden at once.
            if (videoView.currentPosition != ZERO) {
                imageViewNoScale.visibility = View.INVISIBLE
                pagerCallback?.onVideoStarted(true)
            }
        } else {
            pendingPlay = true
        }
    }

    fun pauseVideo() {
        // Does nothing unless the video is playing, so wasPaused marks only real pauses.
        if (videoView.isPlaying()) {
            videoView.pause()
            fullScreenView.isSelected = false
            wasPaused = true
        }
    }

    /** Stops the video and leaves the still preview showing, as before the page is left. */
    fun stopVideo() {
        videoView.stop(false)
        fullScreenView.isSelected = false
        videoView.visibility = View.GONE
        imageViewNoScale.visibility = View.VISIBLE
    }

    fun setVideoMuted(muted: Boolean) {
        // Image pages ignore this, since their video view is never given a uri.
        if (mediaItem is VideoItem) {
            videoView.setMute(muted)
        }
    }

    companion object {
        /**
         * Compared with the player's current position in startVideo.
         */
        const val ZERO = 0
    }
}
