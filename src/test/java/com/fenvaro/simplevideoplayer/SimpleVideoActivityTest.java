/*
 * Robolectric tests of the gallery's video player screen, each started with a file URI and with
 * storage permissions granted. They reach the player through the activity's holder and click the
 * screen's controls. They then check the effect on the ExoPlayer, the music stream volume, the
 * player view and the requested orientation. A frame-copy listener is driven directly with a
 * failure code and a success code against a MediaStore provider backed by a cache folder. Media
 * keys sent to the player view check that play asks for audio focus again.
 */
package com.fenvaro.simplevideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.PixelCopy;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import devicemedia.MediaStoreProvider;
import app.player.AudioFocusPlayer;
import videoeditor.trimmer.videoeffects.glitch.R;

/** The gallery's player opens a video with its title and its controls act on the player. */
@RunWith(RobolectricTestRunner.class)
public class SimpleVideoActivityTest {

    @Test
    public void playsTheGivenVideoAndItsControlsAct() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A known non-zero level of 5 lets the unmute step be checked against the exact level it
        // must give back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The title extra is shown as given; without it, the second test expects the file name.
        Intent intent = new Intent(app, SimpleVideoActivity.class)
                .setData(Uri.parse("file:///sdcard/Movies/clip.mp4"))
                .putExtra("extra_title", "Holiday");
        ActivityController<SimpleVideoActivity> controller = Robolectric.buildActivity(SimpleVideoActivity.class, intent).setup();
        SimpleVideoActivity activity = controller.get();

        // The primary player must be the audio-focus wrapper, so plays started through it go
        // through focus handling.
        ExoPlayer player = (ExoPlayer) activity.mPlayerHolder.getPrimary();
        assertTrue(player instanceof AudioFocusPlayer);
        assertEquals(Uri.parse("file:///sdcard/Movies/clip.mp4"),
                player.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(player.getPlayWhenReady());
        assertEquals("Holiday", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        // Mute silences the music stream and unmute gives its level back.
        activity.findViewById(R.id.iv_mute).performClick();
        // Mute takes the stream to 0, and the second click brings back the 5 set above.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.findViewById(R.id.iv_mute).performClick();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Resize steps from fit to fixed width.
        StyledPlayerView view = activity.findViewById(R.id.player_view);
        activity.findViewById(R.id.ib_resize).performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH, view.getResizeMode());

        // Lock hides the other controls until unlocked.
        activity.findViewById(R.id.iv_lock).performClick();
        assertTrue(activity.findViewById(R.id.iv_lock).isSelected());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.group_lock).getVisibility());

        // Leaving the screen stops the player (it keeps its place for the next start).
        controller.pause().stop();
        // After pause and stop the player is idle; the second test checks that the position
        // survives such a stop.
        assertEquals(com.google.android.exoplayer2.Player.STATE_IDLE, player.getPlaybackState());
        controller.destroy();
    }

    /** Speed from its dialog, fullscreen turning the screen, and the place kept over a stop and start. */
    @Test
    public void speedFullscreenAndThePlaceKeptOverARestart() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, SimpleVideoActivity.class).setData(Uri.parse("file:///sdcard/Movies/clip.mp4"));
        ActivityController<SimpleVideoActivity> controller = Robolectric.buildActivity(SimpleVideoActivity.class, intent).setup();
        SimpleVideoActivity activity = controller.get();
        ExoPlayer player = (ExoPlayer) activity.mPlayerHolder.getPrimary();
        // With no title extra, the title is the last segment of the URI, clip.mp4.
        assertEquals("clip.mp4", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        activity.findViewById(R.id.tv_speed).performClick();
        // The speed dialog is the latest shown dialog; checking its 1.5 button applies the speed
        // and the label with no separate confirm.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rb_speed_1_5)).setChecked(true);
        assertEquals(1.5f, player.getPlaybackParameters().speed, 0f);
        assertEquals("1.5X", activity.mSpeedTextView.getText().toString());

        activity.findViewById(R.id.ib_fullscreen).performClick();
        // Fullscreen requests landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // Seeking to 4000 ms before a stop and start checks that the restart keeps the place and
        // goes on playing.
        player.seekTo(4_000L);
        controller.pause().stop();
        controller.start();
        assertEquals(4_000L, player.getCurrentPosition());
        assertTrue(player.getPlayWhenReady());
        controller.stop().destroy();
    }

    /** A copied frame is saved as a JPEG under Pictures/Screenshots; a failed copy saves nothing. */
    @Test
    public void aCopiedFrameIsSavedUnderPicturesScreenshots() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File device = new File(app.getCacheDir(), "device");
        // The MediaStore provider registered under the media authority keeps its files under this
        // cache folder, so saved screenshots can be listed straight from disk.
        System.setProperty("mediastore.folder", device.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Intent intent = new Intent(app, SimpleVideoActivity.class).setData(Uri.parse("file:///sdcard/Movies/clip.mp4"));
        SimpleVideoActivity activity = Robolectric.buildActivity(SimpleVideoActivity.class, intent).setup().get();
        File screenshots = new File(device, "Pictures/Screenshots");

        // The listener is built directly with a 32x18 bitmap and given a failure code; after the
        // looper runs, no Screenshots folder exists.
        new PixelCopyListener(activity, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888)).onPixelCopyFinished(PixelCopy.ERROR_SOURCE_INVALID);
        ShadowLooper.idleMainLooper();
        assertFalse(screenshots.exists());

        // With SUCCESS, exactly one non-empty file named IMG_ followed by digits and .jpeg is
        // written, and the screenshot button ends up enabled.
        new PixelCopyListener(activity, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888)).onPixelCopyFinished(PixelCopy.SUCCESS);
        ShadowLooper.idleMainLooper();
        File[] saved = screenshots.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().matches("IMG_\\d+\\.jpeg"));
        assertTrue(saved[0].length() > 0);
        assertTrue(activity.findViewById(R.id.iv_screenshot).isEnabled());
    }

    /** Play pressed on the player view's own controls goes through the audio-focus wrapper. */
    @Test
    public void playFromThePlayerViewsControlsAsksForAudioFocus() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, SimpleVideoActivity.class).setData(Uri.parse("file:///sdcard/Movies/clip.mp4"));
        SimpleVideoActivity activity = Robolectric.buildActivity(SimpleVideoActivity.class, intent).setup().get();
        StyledPlayerView view = activity.findViewById(R.id.player_view);
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        // Pausing first makes the play below a change of state, and the focus request recorded so
        // far is kept for comparison.
        view.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        Object before = audio.getLastAudioFocusRequest();

        view.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));

        assertTrue(((ExoPlayer) activity.mPlayerHolder.getPrimary()).getPlayWhenReady());
        // assertNotSame compares identities, so a new request object shows that play asked for
        // focus again.
        assertNotSame("focus is asked for again", before, audio.getLastAudioFocusRequest());
    }
}
