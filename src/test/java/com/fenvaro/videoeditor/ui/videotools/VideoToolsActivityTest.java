/*
 * Robolectric tests that drive the video tools screen from the home's tiles or from a direct
 * intent, on a fake 10 s clip whose facts the shadow media classes report by path. home() gives
 * the home its permissions and a MediaStore folder under the cache directory. A tile click starts
 * the gallery, pick() answers it with the clip, and that result starts VideoToolsActivity with a
 * "function" code. open() builds that activity and returns its trim fragment, select() moves the
 * range bar in microseconds, and the export clicks lead to a share screen that awaitSaved() polls.
 */
package com.fenvaro.videoeditor.ui.videotools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvaro.videoeditor.widget.view.RangeSeekBar;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.videoeditor.LSOEditPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import app.draft.TrimEditorFragment;
import app.preview.PreviewFragment;
import app.preview.ShareFragment;
import devicemedia.MediaStoreProvider;
import videoeditor.trimmer.videoeffects.glitch.R;
import videoeditor.trimmer.videoeffects.glitch.ui.MainActivity;

/** The video tools as the home's tiles open them, each ending in the export that it hands on. */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsActivityTest {

    /** A 10 s 1280x720 video that the media classes can read. */
    public static String video() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "clip.mp4");
        // The bytes are no real video; what the media classes report about this file comes from
        // the shadow registrations below, keyed by the same absolute path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        String path = file.getAbsolutePath();
        // With invalid image data disallowed, shadow BitmapFactory decoding of bytes that are not
        // an image gives no bitmap rather than a placeholder one.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        // The duration is in milliseconds, so 10000 is 10 s, the 10_000_000 µs span that the range
        // values in the tests fall inside.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
        // One AVC track of the same 1280x720 size is registered for the extractor at this path,
        // with 4096 bytes of sample data.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[4096]);
        return path;
    }

    @Test
    public void trimFromTheHomeTileExportsTheKeptRange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity home = home();
        home.findViewById(R.id.btn_crop).performClick();
        // Idling runs the pending fragment transaction, so the dialog tagged "crop" exists before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("crop");
        dialog.getDialog().findViewById(R.id.btn_quick_crop).performClick();
        Intent tools = pick(home);
        // The tools screen learns which tool to open from this code; the tests use 1 for trim, 2
        // for cut and join, 3 for compress and 4 for reverse.
        assertEquals(1, tools.getIntExtra("function", 0));

        TrimEditorFragment fragment = open(tools);
        // One picked video gives one layer, which later carries the cut range.
        assertEquals(1, fragment.layers.size());

        // The kept range 2 s..7 s goes to the export, which the share screen saves to Movies.
        select(fragment, 2_000_000L, 7_000_000L);
        fragment.getButtonProvider().exportButton.performClick();
        LSOLayer layer = fragment.layers.get(0);
        // Cut times are in microseconds, matching the values passed to select().
        assertEquals(2_000_000L, layer.getCutStartTimeUs());
        assertEquals(7_000_000L, layer.getCutEndTimeUs());
        ShareFragment share = awaitSaved((VideoToolsActivity) fragment.requireActivity());
        String name = new File(share.videoPath).getName();
        // The saved name must match VID_, eight digits, an underscore, more digits and .mp4, as in
        // VID_12345678_9.mp4.
        assertTrue(name, name.matches("VID_\\d{8}_\\d+\\.mp4"));
        // The file lands under cache/device/Movies because home() pointed the "mediastore.folder"
        // property at cache/device.
        assertTrue(new File(app.getCacheDir(), "device/Movies/" + name).length() > 0);
    }

    /** The home, with storage granted and the device's MediaStore. */
    private static MainActivity home() {
        Application app = RuntimeEnvironment.getApplication();
        // The storage permissions are granted before the activity is built, so the home already
        // holds them at its first lifecycle call.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.setProperty("mediastore.folder", new File(app.getCacheDir(), "device").getPath());
        // "media" is the MediaStore authority, so content resolver calls on MediaStore URIs reach
        // this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks the video in the gallery that the tile opened; the one screen that this starts. */
    private static Intent pick(MainActivity home) throws Exception {
        // The tile's click must already have started the gallery; its intent is taken off the
        // queue of started activities.
        Intent gallery = shadowOf(home).getNextStartedActivity();
        assertNotNull(gallery);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(video());
        // Returns the clip as the gallery's OK result, with the path list under
        // "key-select-paths".
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("key-select-paths", paths));
        Intent tools = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoToolsActivity.class.getName(), tools.getComponent().getClassName());
        // After the tools screen, no further activity may have been started.
        assertNull(shadowOf(home).getNextStartedActivity());
        return tools;
    }

    /** Opens the tools on the picked video as the home's actions do. */
    public static TrimEditorFragment open(int function) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without the home, the same property and provider are set here, since the tools' exports
        // save through MediaStore.
        System.setProperty("mediastore.folder", new File(app.getCacheDir(), "device").getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Intent intent = new Intent(app, VideoToolsActivity.class)
                .putExtra("data_source_path", video()).putExtra("function", function);
        return open(intent);
    }

    private static TrimEditorFragment open(Intent intent) {
        VideoToolsActivity activity = Robolectric.buildActivity(VideoToolsActivity.class, intent).setup().get();
        // Idling lets the activity's fragment transactions commit; without it the lookup by TAG
        // would find no fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return (TrimEditorFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TrimEditorFragment.Companion.getTAG());
    }

    public static void select(TrimEditorFragment fragment, long leftUs, long rightUs) {
        RangeSeekBar range = (RangeSeekBar) fragment.binding.sbRange;
        // Positions are in microseconds of the 10 s clip, so 2_000_000 is 2 s.
        range.setLeftProgress(leftUs, true);
        range.setRightProgress(rightUs, true);
    }

    @Test
    public void cutAndJoinPreviewsTheClipsAndExportsThemJoined() throws Exception {
        TrimEditorFragment fragment = open(2);
        select(fragment, 1_000_000L, 4_000_000L);
        // Each click adds the current range as a clip: 1 s..4 s here, then 6 s..9 s.
        fragment.binding.tvAdd.performClick();
        select(fragment, 6_000_000L, 9_000_000L);
        fragment.binding.tvAdd.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling above lets the adapter see both added clips.
        assertEquals(2, fragment.clipAdapter.getItemCount());
        assertTrue(fragment.getButtonProvider().exportButton.isEnabled());

        fragment.getButtonProvider().exportButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PreviewFragment preview = (PreviewFragment) fragment.getParentFragmentManager().findFragmentByTag(PreviewFragment.TAG);
        LSOEditPlayer player = (LSOEditPlayer) preview.binding.pivot;
        // The preview plays the two 3 s clips joined: (4 − 1) + (9 − 6) = 6 s, which is 6_000_000
        // µs.
        assertEquals(6_000_000L, player.getDurationUs());
        preview.requireView().findViewById(R.id.btn_export).performClick();
        ShareFragment share = awaitSaved((VideoToolsActivity) fragment.requireActivity());
        assertTrue(share.videoPath.endsWith(".mp4"));
    }

    @Test
    public void compressFromTheHomeTileOffersSizesUpToTheSourceAndExportsTheChosenOne() throws Exception {
        MainActivity home = home();
        // Unlike the crop tile, compress opens the gallery with no dialog in between.
        home.findViewById(R.id.btn_compress).performClick();
        Intent tools = pick(home);
        assertEquals(3, tools.getIntExtra("function", 0));
        TrimEditorFragment fragment = open(tools);
        fragment.getButtonProvider().exportButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The size dialog lives in the trim fragment's child fragment manager under the tag
        // "compress".
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("compress");
        AlertDialog sizes = (AlertDialog) dialog.getDialog();
        ListView list = sizes.getListView();
        // 1280x720 is not above 720P, so the list starts at 540P.
        assertTrue(list.isShown());
        assertEquals(3, list.getCount());
        assertEquals("540P", list.getItemAtPosition(0));
        // The second size in the list is chosen before OK is pressed.
        shadowOf(list).performItemClick(1);
        sizes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        LSOEditPlayer player = (LSOEditPlayer) fragment.binding.player;
        // The player's export bit rate shows which size was chosen.
        assertEquals(1_600_000, player.getExportBitRate());
        // The smaller size is re-encoded; the host's codecs give no picture, so the share screen says the
        // export failed and saves nothing.
        String failed = fragment.getString(R.string.simple_gallery_exporting_failed);
        // Polls up to 1000 times, sleeping 10 ms and idling each time (about 10 s), until the
        // latest toast is the failure text.
        for (int i = 0; i < 1000 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        ShareFragment share = (ShareFragment) fragment.getParentFragmentManager().findFragmentByTag(ShareFragment.TAG);
        // A null path on the share screen means no export was saved.
        assertNull(share.videoPath);
    }

    @Test
    public void reverseRunsOnTheKeptRange() throws Exception {
        TrimEditorFragment fragment = open(4);
        select(fragment, 2_000_000L, 5_000_000L);
        fragment.getButtonProvider().exportButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LSOLayer layer = fragment.layers.get(0);
        assertEquals(2_000_000L, layer.getCutStartTimeUs());
        assertEquals(5_000_000L, layer.getCutEndTimeUs());
        ShareFragment share = (ShareFragment) fragment.getParentFragmentManager().findFragmentByTag(ShareFragment.TAG);
        // Right after the export click, the share screen is shown with its back button hidden.
        assertEquals(View.INVISIBLE, share.requireView().findViewById(R.id.iv_back).getVisibility());

        // (The host's codecs give no picture to reverse, so the reverse ends in failure here.)
    }

    /** Runs the main looper until the share screen has saved the export (at most 10 s). */
    public static ShareFragment awaitSaved(VideoToolsActivity activity) throws InterruptedException {
        // Each of the 1000 rounds advances the main looper clock 10 ms and runs due tasks, then
        // sleeps 10 ms of real time so work off the main thread can move on; the first share
        // screen with a saved path is returned.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            ShareFragment share = (ShareFragment) activity.getSupportFragmentManager().findFragmentByTag(ShareFragment.TAG);
            if (share != null && share.videoPath != null) return share;
            Thread.sleep(10);
        }
        // After about 10 s with no saved path, the test fails here.
        throw new AssertionError("the export was not saved");
    }
}
