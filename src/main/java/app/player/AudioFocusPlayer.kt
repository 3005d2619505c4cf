/*
 * Wraps a SimpleExoPlayer so that starting playback first requests audio focus and pausing gives
 * focus up, delegating the rest of ExoPlayer to the wrapped player. setPlayWhenReady asks
 * AudioManager for focus, through a lazily built AudioFocusRequest on API 26 and later and the
 * legacy stream-type call before that. On a grant it starts playback by feeding a gain event to
 * focusChangeListener. The listener and setPlayWhenReady share resumeAfterFocusLoss to decide
 * whether to resume after a temporary loss, and release abandons focus before releasing the
 * player.
 */
package app.player

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Looper
import android.view.SurfaceView
import android.view.TextureView
import androidx.media.AudioAttributesCompat
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.video.VideoSize

// Player wrapper that requests audio focus before playing and gives it up when pausing
class AudioFocusPlayer(
    val audioAttributes: AudioAttributesCompat,
    val mAudioManager: AudioManager,
    val player: SimpleExoPlayer
) : ExoPlayer by player {
    /**
     * Set to true when focus is granted. A transient loss overwrites it with whether playback was
     * wanted, and a gain event clears it after deciding whether to resume.
     */
    var resumeAfterFocusLoss = false

    val focusChangeListener = AudioManager.OnAudioFocusChangeListener {
        when (it) {
            // Permanent loss of audio focus
            // Pause playback immediately
            AudioManager.AUDIOFOCUS_LOSS -> {
                // Permanent loss stops playback and releases focus, so playback restarts only
                // through a new setPlayWhenReady(true) call.
                abandonAudioFocus()
            }
            // Pause playback
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // The listener writes the wrapped player's playWhenReady directly, so these writes
                // skip the focus-requesting override here and cannot recurse.
                resumeAfterFocusLoss = player.playWhenReady
                player.playWhenReady = false
            }
            // Lower the volume, keep playing
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                // Ducking applies only while playback is wanted, and volume 0.2 stays until a gain
                // event restores it.
                if (player.playWhenReady) {
                    player.setVolume(0.2f)
                }
            }
            // Your app has been granted audio focus again
            AudioManager.AUDIOFOCUS_GAIN -> {
                // Resumes when the flag is set or playback was already wanted, and restores full
                // volume only in that case. setPlayWhenReady sets the flag first, so its synthetic
                // gain always starts playback.
                if (resumeAfterFocusLoss || player.playWhenReady) {
                    player.playWhenReady = true
                    player.setVolume(1.0f)
                }
                resumeAfterFocusLoss = false
            }
        }
    }

    // Request audio focus
    // Send the focus result to the appropriate exoplayer method
    override fun setPlayWhenReady(playWhenReady: Boolean) {
        if (playWhenReady) {
            // AudioFocusRequest exists only from API 26, so focusRequest.value is read only there
            // and the lazy request is never built on older versions.
            val focusRequestResult: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mAudioManager.requestAudioFocus(focusRequest.value)
            } else {
                @Suppress("DEPRECATION")
                mAudioManager.requestAudioFocus(
                    focusChangeListener,
                    audioAttributes.legacyStreamType,
                    AudioManager.AUDIOFOCUS_GAIN
                )
            }

            // request granted
            // start playback
            if (focusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // Any other result leaves playback stopped. On a grant, the synthetic gain event
                // below starts playback at volume 1.0.
                resumeAfterFocusLoss = true
                focusChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
            }
        }
        // pausing: give up audio focus
        else {
            // Abandoning also sets playWhenReady to false on the wrapped player.
            abandonAudioFocus()
        }
    }

    fun abandonAudioFocus() {
        player.playWhenReady = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passes the same instance used for the request. If no request was made yet, this
            // first read builds it.
            mAudioManager.abandonAudioFocusRequest(focusRequest.value)
        } else {
            @Suppress("DEPRECATION")
            mAudioManager.abandonAudioFocus(focusChangeListener)
        }
    }

    /**
     * Built on first read and then reused for both request and abandon. The supplier reads
     * audioAttributes and focusChangeListener, which are already set by then.
     */
    val focusRequest: Lazy<AudioFocusRequest> = lazy(FocusRequestSupplier()::invoke)

    private inner class FocusRequestSupplier : Function0<AudioFocusRequest> {
        override fun invoke(): AudioFocusRequest {
            // unwrap() returns the platform attributes typed as Object, hence the cast.
            return AudioFocusRequest
                .Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes.unwrap() as AudioAttributes)
                .setOnAudioFocusChangeListener(focusChangeListener)
                .build()
        }
    }

    // Remaining methods delegate to the wrapped player
    override fun setPlaybackParameters(playbackParameters: PlaybackParameters) = player.setPlaybackParameters(playbackParameters)

    override fun getPlaybackParameters(): PlaybackParameters = player.playbackParameters

    override fun stop(reset: Boolean) = player.stop(reset)

    override fun setShuffleModeEnabled(shuffleModeEnabled: Boolean) = player.setShuffleModeEnabled(shuffleModeEnabled)

    /**
     * Calls the wrapped player's stop with reset set to false.
     */
    override fun stop() = player.stop(false)

    override fun setMediaSource(mediaSource: MediaSource) = player.setMediaSource(mediaSource)

    override fun seekTo(windowIndex: Int, positionMs: Long) = player.seekTo(windowIndex, positionMs)

    /**
     * Answers from the wrapped player's available command set.
     */
    override fun isCommandAvailable(command: Int): Boolean = player.availableCommands.contains(command)

    override fun setRepeatMode(repeatMode: Int) = player.setRepeatMode(repeatMode)

    override fun getCurrentWindowIndex(): Int = player.currentWindowIndex

    override fun getVideoSize(): VideoSize = player.videoSize

    override fun getApplicationLooper(): Looper = player.applicationLooper

    override fun getMediaMetadata(): MediaMetadata = player.mediaMetadata

    override fun getTotalBufferedDuration(): Long = player.totalBufferedDuration

    override fun addListener(listener: Player.EventListener) = player.addListener(listener)

    override fun addListener(listener: Player.Listener) = player.addListener(listener)

    override fun getDuration(): Long = player.duration

    override fun getCurrentCues(): List<Cue> = player.currentCues

    override fun prepare() = player.prepare()

    override fun getPlayWhenReady(): Boolean = player.playWhenReady

    override fun getCurrentMediaItem(): MediaItem? = player.currentMediaItem

    override fun isPlaying(): Boolean = player.isPlaying

    override fun getCurrentTrackGroups(): TrackGroupArray = player.currentTrackGroups

    override fun getCurrentTimeline(): Timeline = player.currentTimeline

    override fun removeListener(listener: Player.Listener) = player.removeListener(listener)

    override fun getCurrentPosition(): Long = player.currentPosition

    override fun release() {
        // Focus is abandoned first, while the wrapped player is still usable, because abandoning
        // writes its playWhenReady.
        abandonAudioFocus()
        player.release()
    }

    override fun setVideoSurfaceView(surfaceView: SurfaceView?) = player.setVideoSurfaceView(surfaceView)

    override fun setVideoTextureView(textureView: TextureView?) = player.setVideoTextureView(textureView)

    override fun clearVideoSurfaceView(surfaceView: SurfaceView?) = player.clearVideoSurfaceView(surfaceView)

    override fun clearVideoTextureView(textureView: TextureView?) = player.clearVideoTextureView(textureView)

    override fun getTrackSelector(): TrackSelector? = player.trackSelector

}
