/*
 * Exercises the trim editor hosted by the video tools activity, using helpers that open it and set
 * a kept range, then reads its player, progress bar and buttons. The bar works in milliseconds
 * while the player and the range work in microseconds, so each check pairs a bar value with a
 * player position a thousand times larger. Other cases cover the clip count gating export in cut
 * and join, the error dialog for an unreadable source, and the full cut coming back after leaving
 * the share screen.
 */
package app.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.videoeditor.ui.videotools.VideoToolsActivity;
import com.fenvaro.videoeditor.ui.videotools.VideoToolsActivityTest;
import com.fenvaro.videoeditor.widget.view.RangeSeekBar;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.videoeditor.LSOEditPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;

import app.preview.ShareFragment;
import devicemedia.MediaStoreProvider;
import videoeditor.trimmer.videoeffects.glitch.R;

/** The rules that the video tools' editor keeps around its range, clip list, errors and the way back. */
@RunWith(RobolectricTestRunner.class)
public class TrimEditorFragmentTest {

    /** The playhead stays in the kept range, and play after the right bound starts at the left one. */
    @Test
    public void playbackStaysInTheKeptRange() throws Exception {
        TrimEditorFragment fragment = VideoToolsActivityTest.open(1);
        // The kept range is 2 s to 7 s in microseconds, which the bar reads as 2,000 to 7,000.
        VideoToolsActivityTest.select(fragment, 2_000_000L, 7_000_000L);
        LSOEditPlayer player = (LSOEditPlayer) fragment.binding.player;
        SeekBar progress = fragment.binding.sbProgress;

        // The bar counts milliseconds.
        fragment.onProgressChanged(progress, 1_000, true);
        // A drag to 1,000 lies left of the range and is pulled up to its left bound, 2,000.
        assertEquals(2_000, progress.getProgress());
        fragment.onProgressChanged(progress, 9_000, true);
        assertEquals(7_000, progress.getProgress());
        // The clamped 7,000 ms reaches the player as 7,000,000 µs, so the seek follows the clamp,
        // not the raw 9,000.
        assertEquals(7_000_000L, player.getCurrentPositionUs());

        fragment.binding.ivPlay.performClick();
        assertTrue(player.isPlaying());
        // The playhead sat at the right bound, 7,000,000 µs, so play jumps back to 2,000,000 µs.
        assertEquals(2_000_000L, player.getCurrentPositionUs());
        // The play button hides while playing and shows again once playback pauses.
        assertEquals(View.GONE, fragment.binding.ivPlay.getVisibility());

        // Playing past the right bound pauses at it.
        fragment.playProgressListener.onLanSongSDKPlayProgress(7_200_000L, 72);
        // A report of 7,200,000 µs is 200 ms past the bound; the bar is held at 7,000 rather than
        // 7,200.
        assertFalse(player.isPlaying());
        assertEquals(7_000, progress.getProgress());
        assertEquals(View.VISIBLE, fragment.binding.ivPlay.getVisibility());
    }

    /** A video of an hour: its microseconds are past an Int, and the bar still covers it and follows the range. */
    @Test
    public void anHourLongVideoKeepsItsPlayheadInTheKeptRange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The provider registered next reads this property, so it is set first.
        System.setProperty("mediastore.folder", new File(app.getCacheDir(), "device").getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        String path = VideoToolsActivityTest.video();
        // The retriever reports 3,600,000 ms, one hour; in microseconds that is 3,600,000,000,
        // above Int's maximum of 2,147,483,647.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3600000");
        Intent intent = new Intent(app, VideoToolsActivity.class).putExtra("data_source_path", path).putExtra("function", 1);
        VideoToolsActivity activity = Robolectric.buildActivity(VideoToolsActivity.class, intent).setup().get();
        // Idling runs the posted work, so the lookup below sees the committed editor.
        shadowOf(Looper.getMainLooper()).idle();
        TrimEditorFragment fragment = (TrimEditorFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TrimEditorFragment.Companion.getTAG());
        SeekBar progress = fragment.binding.sbProgress;
        LSOEditPlayer player = (LSOEditPlayer) fragment.binding.player;
        // The bar's maximum is the duration in milliseconds, which fits an Int where the
        // microsecond count would not.
        assertEquals(3_600_000, progress.getMax());

        RangeSeekBar range = (RangeSeekBar) fragment.binding.sbRange;
        VideoToolsActivityTest.select(fragment, 2_400_000_000L, 3_000_000_000L);
        // as the range bar reports a drag of its right thumb
        range.rangeChangedListener.onRightChanged(range, 3_000_000_000L);
        // The right thumb at 3,000,000,000 µs puts the playhead there: divided by 1,000 that is
        // bar value 3,000,000.
        assertEquals(3_000_000, progress.getProgress());
        fragment.onProgressChanged(progress, 2_500_000, true);
        // Bar value 2,500,000 inside the range reaches the player as 2,500,000,000 µs, a product
        // past Int's range.
        assertEquals(2_500_000_000L, player.getCurrentPositionUs());
        fragment.onProgressChanged(progress, 3_500_000, true);
        // 3,500,000 lies past the right bound and is clamped to 3,000,000, with the player seeking
        // to match.
        assertEquals(3_000_000, progress.getProgress());
        assertEquals(3_000_000_000L, player.getCurrentPositionUs());
        fragment.playProgressListener.onLanSongSDKPlayProgress(2_600_000_000L, 26);
        // A play report of 2,600,000,000 µs moves the bar to 2,600,000 ms.
        assertEquals(2_600_000, progress.getProgress());
    }

    /** Cut and join exports only while the list holds a clip; the count follows adds and removals. */
    @Test
    public void cutAndJoinExportFollowsTheClipCount() throws Exception {
        TrimEditorFragment fragment = VideoToolsActivityTest.open(2);
        View export = fragment.getButtonProvider().exportButton;
        // With an empty clip list export starts disabled.
        assertFalse(export.isEnabled());

        fragment.binding.tvAdd.performClick();
        // Idling lets the add land before the button and the label are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(export.isEnabled());
        assertEquals(fragment.getString(R.string.selected_clips, 1), fragment.binding.tvClip.getText().toString());

        RecyclerView clips = fragment.binding.rvClip;
        // Layout gives the list bound rows, so the first clip's remove mark can be clicked.
        clips.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        clips.layout(0, 0, 1080, 200);
        clips.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_remove).performClick();
        // Removing the last clip disables export again and the label falls to 0 clips.
        assertFalse(export.isEnabled());
        assertEquals(fragment.getString(R.string.selected_clips, 0), fragment.binding.tvClip.getText().toString());
    }

    /** A file that the engine can't read shows the failure, and its OK leaves the tools. */
    @Test
    public void anUnreadableVideoShowsTheFailureAndLeaves() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, VideoToolsActivity.class)
                .putExtra("data_source_path", "/sdcard/Movies/missing.mp4").putExtra("function", 1);
        VideoToolsActivity activity = Robolectric.buildActivity(VideoToolsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The failure is shown as a dialog fragment tagged error; its positive button must finish
        // the activity once the looper runs.
        DialogFragment error = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("error");
        ((AlertDialog) error.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** Back from the saved export's share screen returns to the editor with the whole video previewed. */
    @Test
    public void backFromTheSavedExportPreviewsTheWholeVideoAgain() throws Exception {
        TrimEditorFragment fragment = VideoToolsActivityTest.open(1);
        VideoToolsActivityTest.select(fragment, 2_000_000L, 7_000_000L);
        fragment.getButtonProvider().exportButton.performClick();
        VideoToolsActivity activity = (VideoToolsActivity) fragment.requireActivity();
        VideoToolsActivityTest.awaitSaved(activity);
        LSOLayer layer = fragment.layers.get(0);
        // While the saved export is shown the layer still carries the kept range's start.
        assertEquals(2_000_000L, layer.getCutStartTimeUs());

        activity.getOnBackPressedDispatcher().onBackPressed();
        // Any work posted up to 200 ms ahead runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ShareFragment.TAG));
        assertEquals(0L, layer.getCutStartTimeUs());
        // Back restores the full cut, 0 to 10,000,000 µs, the whole length of the test video.
        assertEquals(10_000_000L, layer.getCutEndTimeUs());
        // Back pops the share screen without leaving the tools.
        assertFalse(activity.isFinishing());
    }
}
