/*
 * These tests run the landscape camera's record tasks by calling run() directly, so each step
 * completes before the next assertion. recordSegment stands in for a finished recording: it gives
 * the camera a new SegmentRecorder, writes bytes at the recorder's path and runs
 * AddRecordFileRunnable, which moves that path into the camera's record list. StopRecordRunnable
 * reports through the completion listener only once the main looper is idled, so each stop is
 * followed by an idle() before results is read.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The landscape camera's record tasks: a finished segment is kept, stop hands the result over, delete removes the files. */
@RunWith(RobolectricTestRunner.class)
public class LandScapeRecordRunnablesTest {

    /**
     * Writing to the path before the add task runs puts a real file on disk, so the delete test
     * can check that the file is gone afterwards.
     */
    private static String recordSegment(LSOCameraLandScapeRunnable camera) throws IOException {
        camera.segmentRecorder = new SegmentRecorder();
        String path = camera.segmentRecorder.getPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[]{1, 2, 3});
        }
        new AddRecordFileRunnable(camera).run();
        return path;
    }

    @Test
    public void stopHandsOverTheRecordedSegmentAndNullWhenNothingWasRecorded() throws IOException {
        LSOCameraLandScapeRunnable camera = new LSOCameraLandScapeRunnable(RuntimeEnvironment.getApplication(), 720, 1280);
        List<String> results = new ArrayList<>();
        camera.setOnRecordCompletedListener(results::add);

        // The camera has had no recorder assigned yet, so this add must leave the record list
        // empty rather than add an entry.
        new AddRecordFileRunnable(camera).run();
        assertTrue(LSOCameraLandScapeRunnable.getRecordFiles(camera).isEmpty());

        String path = recordSegment(camera);
        // After the add, the camera's segmentRecorder is null again and the list holds exactly
        // this one path.
        assertNull(camera.segmentRecorder);
        assertEquals(1, LSOCameraLandScapeRunnable.getRecordFiles(camera).size());

        new StopRecordRunnable(camera).run();
        // The result is delivered on the main looper, so results stays empty until idle() runs the
        // queued work.
        shadowOf(Looper.getMainLooper()).idle();
        // With a single segment, the path handed over is that segment's own path, and the stop
        // empties the list.
        assertEquals(path, results.get(0));
        assertTrue(LSOCameraLandScapeRunnable.getRecordFiles(camera).isEmpty());

        // A second stop with nothing recorded still calls the listener, this time with null, so
        // results grows to two entries.
        new StopRecordRunnable(camera).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.size());
        assertNull(results.get(1));
    }

    @Test
    public void twoCompletionsSentBeforeDispatchKeepTheirOwnPaths() {
        LSOCameraLandScapeRunnable camera = new LSOCameraLandScapeRunnable(RuntimeEnvironment.getApplication(), 720, 1280);
        List<String> results = new ArrayList<>();
        camera.setOnRecordCompletedListener(results::add);

        // Both messages are queued before the looper runs, so each message must carry its own
        // path; the listener sees them in send order, not the second path twice.
        camera.sendRecordCompletedMessage("first.mp4");
        camera.sendRecordCompletedMessage("second.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("first.mp4", "second.mp4"), results);
    }

    @Test
    public void deleteRemovesEverySegmentFile() throws IOException {
        LSOCameraLandScapeRunnable camera = new LSOCameraLandScapeRunnable(RuntimeEnvironment.getApplication(), 720, 1280);
        // Each call installs a new recorder, so the camera's list holds two segments before the
        // delete.
        String first = recordSegment(camera);
        String second = recordSegment(camera);

        // The delete must remove both files from disk as well as empty the list.
        new DeleteRecordFilesRunnable(camera).run();
        assertFalse(new File(first).exists());
        assertFalse(new File(second).exists());
        assertTrue(LSOCameraLandScapeRunnable.getRecordFiles(camera).isEmpty());
    }
}
