/*
 * Tests the video draw pad's rule for its output size and its failure to start on a video that
 * cannot be read. Each pad is built at 640x360, with its output going to out.mp4 in the app's
 * cache directory. Errors reach the listener through the main looper, so the test idles that
 * looper before checking them.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video draw pad: its output size rule, and a start on a video that can't be read. */
@RunWith(RobolectricTestRunner.class)
public class DrawPadVideoRunnableTest {

    /**
     * Every pad built here writes to the same out.mp4 in the cache directory.
     */
    private static DrawPadVideoRunnable pad(String videoPath) {
        String out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.mp4").getPath();
        return new DrawPadVideoRunnable(RuntimeEnvironment.getApplication(), videoPath, 640, 360, 0, null, out);
    }

    @Test
    public void aSizeAbove1080pIsHalvedAndOthersAreKept() {
        DrawPadVideoRunnable pad = pad("missing.mp4");
        // 3840x2160 is above 1080p, so each side is halved to 1920x1080.
        pad.setScaleValue(3840, 2160);
        assertEquals(1920, pad.padWidth);
        assertEquals(1080, pad.padHeight);
        // 1920x1088 is kept as given, so a height of 1088 does not count as above 1080p.
        pad.setScaleValue(1920, 1088);
        assertEquals(1920, pad.padWidth);
        assertEquals(1088, pad.padHeight);
        // A zero width leaves the previous size in place.
        pad.setScaleValue(0, 720);
        assertEquals(1920, pad.padWidth);
        assertEquals(1088, pad.padHeight);
    }

    @Test
    public void aVideoThatCannotBeReadDoesNotStartAndReportsError1200() {
        // This path names a file that is never created.
        DrawPadVideoRunnable pad = pad(new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.mp4").getPath());
        List<Integer> errors = new ArrayList<>();
        pad.setListener(new DrawPad.Listener() {
            @Override
            public void onProgress(long ptsUs) {
            }

            @Override
            public void onFrameEncoded(long ptsUs) {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(int code) {
                errors.add(code);
            }
        });
        // startDrawPad returns false at once, but the error code arrives only after the main
        // looper is idled.
        assertFalse(pad.startDrawPad());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1200), errors);
        assertFalse(pad.isRunning());
    }
}
