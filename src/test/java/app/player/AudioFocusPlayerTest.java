/*
 * Checks AudioFocusPlayer, which wraps a SimpleExoPlayer and links playback to audio focus through
 * the AudioManager. setUp builds a real ExoPlayer with media/music attributes, and the shadow
 * AudioManager records focus requests and abandons. Starting play asks for focus and pausing gives
 * it up. A refused request keeps the player paused. The focus listener ducks to 0.2, pauses on
 * transient loss, resumes on gain, and stays paused after a permanent loss.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import androidx.media.AudioAttributesCompat;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;

/** The simple player's wrapper plays only with audio focus and follows its losses and gains. */
@RunWith(RobolectricTestRunner.class)
public class AudioFocusPlayerTest {
    private SimpleExoPlayer exoPlayer;
    private AudioFocusPlayer player;
    private ShadowAudioManager audio;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The shadow records focus requests and abandons and can be told to refuse the next
        // request.
        audio = shadowOf(audioManager);
        exoPlayer = new SimpleExoPlayer.Builder(context).build();
        AudioAttributesCompat attributes = new AudioAttributesCompat.Builder()
                .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                .build();
        // The wrapper takes the attributes used for the focus request, the system AudioManager and
        // the player it controls.
        player = new AudioFocusPlayer(attributes, audioManager, exoPlayer);
    }

    @After
    public void tearDown() {
        // Each test builds its own ExoPlayer in setUp, so each one is released after its test.
        exoPlayer.release();
    }

    @Test
    public void playRequestsFocusAndPauseGivesItUp() {
        // Play goes through the wrapper, which requests focus before it lets the player start;
        // full volume is 1.0.
        player.setPlayWhenReady(true);
        assertNotNull(audio.getLastAudioFocusRequest());
        assertTrue(exoPlayer.getPlayWhenReady());
        assertEquals(1.0f, exoPlayer.getVolume(), 0f);

        player.setPlayWhenReady(false);
        assertFalse(exoPlayer.getPlayWhenReady());
        // Pausing through the wrapper abandons the focus it held.
        assertNotNull(audio.getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void refusedFocusLeavesThePlayerPaused() {
        // The next focus request is refused, so the wrapper must not start the player.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        player.setPlayWhenReady(true);
        assertFalse(exoPlayer.getPlayWhenReady());
        // No focus was held, so nothing is abandoned.
        assertNull(audio.getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void transientLossPausesDuckLowersAndGainRestores() {
        player.setPlayWhenReady(true);
        // The listener is taken from the wrapper and called directly, in place of the system
        // calling it.
        AudioManager.OnAudioFocusChangeListener listener = player.getFocusChangeListener();

        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // A duckable loss keeps playing at 0.2 volume, and a gain brings it back to 1.0.
        assertEquals(0.2f, exoPlayer.getVolume(), 0f);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, exoPlayer.getVolume(), 0f);

        // A transient loss pauses, and the next gain resumes, because play was wanted before the
        // loss.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(exoPlayer.getPlayWhenReady());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(exoPlayer.getPlayWhenReady());

        // A permanent loss pauses for good: a later gain does not start playback again.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(exoPlayer.getPlayWhenReady());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(exoPlayer.getPlayWhenReady());
    }
}
