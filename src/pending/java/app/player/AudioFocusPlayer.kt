package app.player

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Looper
import android.view.SurfaceView
import android.view.TextureView
import androidx.media.AudioAttributesCompat
import com.google.android.exoplayer2.h_2
import com.google.android.exoplayer2.m_2
import com.google.android.exoplayer2.n_2
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.j_2
import com.google.android.exoplayer2.t_2
import com.google.android.exoplayer2.v_2
import dc.q_2
import na.a0_2
import na.x_2
import zb.g_2

// Player wrapper that requests audio focus before playing and gives it up when pausing
class AudioFocusPlayer(
    val audioAttributes: AudioAttributesCompat,
    val mAudioManager: AudioManager,
    val player: t_2
) : h_2 {
    /**
     * True means the next AUDIOFOCUS_GAIN should start playback. It is set when focus is granted
     * and on a transient loss, and cleared after every gain.
     */
    var resumeAfterFocusLoss = false

    val focusChangeListener = AudioManager.OnAudioFocusChangeListener {
        when (it) {
            // Permanent loss of audio focus
            // Pause playback immediately
            AudioManager.AUDIOFOCUS_LOSS -> {
                // abandonAudioFocus also pauses the player and unregisters this listener, so
                // nothing here resumes playback later.
                abandonAudioFocus()
            }
            // Pause playback
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // Remember whether playback was on, so that gaining focus again resumes only in
                // that case.
                resumeAfterFocusLoss = player.g()
                player.y(false)
            }
            // Lower the volume, keep playing
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                if (player.g()) {
                    // Ducked volume. The AUDIOFOCUS_GAIN branch restores it to 1.0.
                    player.q0(0.2f)
                }
            }
            // Your app has been granted audio focus again
            AudioManager.AUDIOFOCUS_GAIN -> {
                // This also fires while still playing after a duck, so the volume goes back to
                // full.
                if (resumeAfterFocusLoss || player.g()) {
                    player.y(true)
                    player.q0(1.0f)
                }
                resumeAfterFocusLoss = false
            }
        }
    }

    // Request audio focus
    // Send the focus result to the appropriate exoplayer method
    override fun y(playWhenReady: Boolean) {
        if (playWhenReady) {
            // From API 26, focus is requested with the lazily built AudioFocusRequest. Older
            // versions use the deprecated listener-based call.
            val focusRequestResult: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mAudioManager.requestAudioFocus(focusRequest.value)
            } else {
                @Suppress("DEPRECATION")
                mAudioManager.requestAudioFocus(
                    focusChangeListener,
                    audioAttributes.a.a(),
                    AudioManager.AUDIOFOCUS_GAIN
                )
            }

            // request granted
            // start playback
            if (focusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                resumeAfterFocusLoss = true
                // Reuses the GAIN branch, so starting playback and resetting volume to 1.0 happen
                // in one place.
                focusChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
            }
        }
        // pausing: give up audio focus
        else {
            abandonAudioFocus()
        }
    }

    fun abandonAudioFocus() {
        // The player is paused first, then focus is released.
        player.y(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mAudioManager.abandonAudioFocusRequest(focusRequest.value)
        } else {
            @Suppress("DEPRECATION")
            mAudioManager.abandonAudioFocus(focusChangeListener)
        }
    }

    /**
     * Lazy, so the API 26 class is built only on that branch. The same instance serves both
     * request and abandon, and abandonAudioFocusRequest needs the request that was used to gain
     * focus.
     */
    val focusRequest: Lazy<AudioFocusRequest> = lazy(FocusRequestSupplier()::invoke)

    private inner class FocusRequestSupplier : Function0<AudioFocusRequest> {
        override fun invoke(): AudioFocusRequest {
            return AudioFocusRequest
                .Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes.a.b() as AudioAttributes)
                .setOnAudioFocusChangeListener(focusChangeListener)
                .build()
        }
    }

    // Remaining methods delegate to the wrapped player
    override fun R() = player.e0(player.z())

    override fun U() = player.e0(-player.W())

    override fun b(playbackParameters: a0_2) {
        player.s0()
        player.d.b(playbackParameters)
    }

    override fun e() = player.e()

    override fun j(z: Boolean) = player.j(z)

    override fun i(z: Boolean) {
        player.s0()
        player.d.i(z)
    }

    override fun stop() = player.j(false)

    override fun s() = player.s()

    override fun n0() = player.n0()

    override fun m(): Int = player.m()

    override fun x(): x_2 = player.x()

    override fun Q() = player.Q()

    override fun p(mediaSource: j_2) {
        player.s0()
        player.d.p(mediaSource)
    }

    override fun d(index: Int, position: Long) = player.d(index, position)

    override fun F(i: Int): Boolean = player.f().a.a.get(i)

    override fun u(): Boolean = player.u()

    override fun N(i: Int) {
        player.s0()
        player.d.N(i)
    }

    override fun v(): Int = player.v()

    override fun o(): q_2 = player.L

    override fun a(): Boolean = player.a()

    override fun M(): Looper = player.d.p

    override fun C(): Long {
        player.s0()
        return player.d.C()
    }

    override fun V(): n_2 = player.d.C

    override fun A() = player.A()

    override fun c(): Long {
        player.s0()
        return na.b_2.c(player.d.D.r)
    }

    override fun z(): Long = player.z()

    override fun r(listener: com.google.android.exoplayer2.q_2.c_2) = player.d.r(listener)

    override fun q(listener: com.google.android.exoplayer2.q_2.e_2) = player.q(listener)

    override fun getDuration(): Long = player.getDuration()

    override fun w() = player.w()

    override fun D(): List<pb.a_2> {
        player.s0()
        return player.G
    }

    override fun E(): Int = player.E()

    override fun G() = player.G()

    override fun P(): Long = player.P()

    override fun W(): Long = player.W()

    override fun g(): Boolean = player.g()

    override fun h(): m_2 = player.h()

    override fun isPlaying(): Boolean = player.isPlaying()

    override fun J(): TrackGroupArray = player.J()

    override fun K(): v_2 = player.K()

    override fun T() = player.T()

    override fun B(listener: com.google.android.exoplayer2.q_2.e_2) = player.B(listener)

    override fun getCurrentPosition(): Long = player.getCurrentPosition()

    override fun L(): Int = player.L()

    override fun release() = player.release()

    override fun O(): Boolean = player.O()

    override fun t(surfaceView: SurfaceView) = player.t(surfaceView)

    override fun S(textureView: TextureView) = player.S(textureView)

    override fun H(surfaceView: SurfaceView) = player.H(surfaceView)

    override fun n(textureView: TextureView?) {
        player.s0()
        // Acts only when the given view is the one held in player.y. Null or other views are
        // ignored.
        if (textureView != null && textureView == player.y) {
            player.g0()
        }
    }

    override fun k(): g_2 {
        player.s0()
        return player.d.e
    }

}
