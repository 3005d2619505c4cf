package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.Surface
import android.view.TextureView
import java.io.IOException

/**
 * The viewer's video player: a TextureView that plays one video with MediaPlayer. The video
 * loops unless a slideshow runs, so that its end moves the slideshow on. The surface texture is
 * kept when the view leaves the window (savedSurfaceTexture) and released by the owner.
 */
class CompatVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : TextureView(context, attrs, defStyleAttr), TextureView.SurfaceTextureListener {

    private var uri: Uri? = null
    private var player: MediaPlayer? = null
    private var surface: Surface? = null
    private var prepared = false
    private var muted = false
    private var slideShow = false
    private var onPreparedListener: MediaPlayer.OnPreparedListener? = null
    private var onCompletionListener: MediaPlayer.OnCompletionListener? = null
    private var onInfoListener: MediaPlayer.OnInfoListener? = null
    private var onProgressListener: ((Long, Long) -> Unit)? = null

    /** The texture the video draws on, kept across detach; the owner releases it. */
    var savedSurfaceTexture: SurfaceTexture? = null

    /** Playback position in ms, 0 before the video is prepared. */
    val currentPosition: Int
        get() = if (prepared) player?.currentPosition ?: 0 else 0

    /** Length of the video in ms, 0 before it is prepared. */
    val duration: Int
        get() = if (prepared) player?.duration ?: 0 else 0

    /** Moves playback to [msec] once the video is prepared. */
    fun seekTo(msec: Int) {
        if (prepared) player?.seekTo(msec)
    }

    private val progressUpdate = object : Runnable {
        override fun run() {
            val mp = player ?: return
            if (prepared && mp.isPlaying) {
                onProgressListener?.invoke(mp.currentPosition.toLong(), mp.duration.toLong())
                postDelayed(this, PROGRESS_INTERVAL_MS)
            }
        }
    }

    init {
        surfaceTextureListener = this
    }

    fun setVideoURI(uri: Uri?) {
        this.uri = uri
        openVideo()
    }

    fun setOnPreparedListener(listener: MediaPlayer.OnPreparedListener?) {
        onPreparedListener = listener
    }

    fun setOnCompletionListener(listener: MediaPlayer.OnCompletionListener?) {
        onCompletionListener = listener
    }

    fun setOnInfoListener(listener: MediaPlayer.OnInfoListener?) {
        onInfoListener = listener
    }

    /** Told the position and the duration (ms) while the video plays. */
    fun setOnProgressListener(listener: ((Long, Long) -> Unit)?) {
        onProgressListener = listener
    }

    fun setSlideShow(slideShow: Boolean) {
        this.slideShow = slideShow
        player?.isLooping = !slideShow
    }

    fun setMute(mute: Boolean) {
        muted = mute
        applyVolume()
    }

    fun isPrepared(): Boolean = prepared

    fun isPlaying(): Boolean = prepared && player?.isPlaying == true

    fun start() {
        val mp = player ?: return
        if (!prepared) return
        mp.start()
        removeCallbacks(progressUpdate)
        post(progressUpdate)
    }

    fun pause() {
        if (isPlaying()) player?.pause()
        removeCallbacks(progressUpdate)
    }

    /**
     * Stops playback. With keepPosition the video stays prepared at its position, so start()
     * resumes it; otherwise the player is stopped and must be opened again.
     */
    fun stop(keepPosition: Boolean) {
        removeCallbacks(progressUpdate)
        val mp = player ?: return
        if (keepPosition) {
            if (prepared && mp.isPlaying) mp.pause()
        } else {
            if (prepared) mp.stop()
            prepared = false
        }
    }

    /** Releases the player; with clearUri the video is forgotten too. */
    fun release(clearUri: Boolean) {
        removeCallbacks(progressUpdate)
        player?.release()
        player = null
        prepared = false
        if (clearUri) uri = null
    }

    private fun applyVolume() {
        val volume = if (muted) 0f else 1f
        player?.setVolume(volume, volume)
    }

    private fun openVideo() {
        val videoUri = uri ?: return
        val target = surface ?: return
        release(false)
        val mp = MediaPlayer()
        player = mp
        try {
            mp.setDataSource(context, videoUri)
            mp.setSurface(target)
            mp.isLooping = !slideShow
            mp.setOnPreparedListener {
                prepared = true
                applyVolume()
                onPreparedListener?.onPrepared(it)
            }
            mp.setOnCompletionListener {
                removeCallbacks(progressUpdate)
                onCompletionListener?.onCompletion(it)
            }
            mp.setOnInfoListener { p, what, extra -> onInfoListener?.onInfo(p, what, extra) ?: false }
            mp.prepareAsync()
        } catch (e: IOException) {
            Log.e("CompatVideoView", "cannot open $videoUri: ${e.message}")
            release(false)
        } catch (e: IllegalArgumentException) {
            Log.e("CompatVideoView", "cannot open $videoUri: ${e.message}")
            release(false)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val saved = savedSurfaceTexture
        if (saved != null && surfaceTexture !== saved) {
            setSurfaceTexture(saved)
        }
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        savedSurfaceTexture = texture
        surface = Surface(texture)
        if (player == null) openVideo() else player?.setSurface(surface)
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
    }

    /** The texture is kept for the next attach; the owner releases it. */
    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean = false

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
    }

    companion object {
        private const val PROGRESS_INTERVAL_MS = 500L
    }
}
