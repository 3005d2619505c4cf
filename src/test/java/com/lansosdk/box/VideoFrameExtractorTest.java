/*
 * These tests build a VideoFrameExtractor from a VideoMediaInfo whose size and duration are set by
 * hand, without opening any file. Its constructor works out the microsecond range and the output
 * size, and the first two tests read those results back. The third test fills the extractor's
 * private buffers by reflection, then runs one FrameCaptureTask on the test thread instead of a
 * pool. It reads the saved matte file through the extractor's frame list.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The segment frame extractor's range and output size, as its constructor sets them from the video, and the frames it captures. */
@RunWith(RobolectricTestRunner.class)
public class VideoFrameExtractorTest {

    /**
     * vDuration is given in seconds; the extractor turns it into microseconds, so 10f becomes
     * 10,000,000.
     */
    private static VideoMediaInfo video(int width, int height, float seconds) {
        VideoMediaInfo info = new VideoMediaInfo("/none.mp4");
        info.vWidth = width;
        info.vHeight = height;
        info.vDuration = seconds;
        return info;
    }

    @Test
    public void rangeIsClampedToTheFileOrTakesTheWholeFile() {
        // The 99 s end is clamped to the 10 s file, leaving 10 − 2 = 8 s of duration.
        VideoFrameExtractor clamped = new VideoFrameExtractor(video(640, 360, 10f), 2000000L, 99000000L);
        assertEquals(2000000L, clamped.startUs);
        assertEquals(10000000L, clamped.endUs);
        assertEquals(8000000L, clamped.durationUs);

        // A start after the end is not swapped: the extractor falls back to the whole 0–10 s file.
        VideoFrameExtractor reversed = new VideoFrameExtractor(video(640, 360, 10f), 5000000L, 1000000L);
        assertEquals(0L, reversed.startUs);
        assertEquals(10000000L, reversed.endUs);
        assertEquals(10000000L, reversed.durationUs);
    }

    @Test
    public void largeFramesAreFittedInto720pAndSidesAlignedTo16() {
        // 3840×2160 is scaled by one third, to 1280×720.
        VideoFrameExtractor uhd = new VideoFrameExtractor(video(3840, 2160, 4f), 0L, 4000000L);
        assertEquals(1280, uhd.getWidth());
        assertEquals(720, uhd.getHeight());

        VideoFrameExtractor portrait = new VideoFrameExtractor(video(1080, 1920, 4f), 0L, 4000000L);
        // The portrait frame keeps its 1920 height, and its width 1080 is rounded up to 1088,
        // which is 68 × 16.
        assertEquals(1088, portrait.getWidth());
        assertEquals(1920, portrait.getHeight());
    }

    @Test
    public void aCaptureKeepsTheMatteOfTheFrameItWasQueuedFor() throws Exception {
        VideoFrameExtractor extractor = new VideoFrameExtractor(video(16, 16, 1f), 0L, 1000000L);
        byte[] matte = {1, 2, 3};
        // 16 × 16 × 4 bytes is one RGBA frame at the extractor's size.
        ReflectionHelpers.setField(extractor, "frameBytes", new byte[16 * 16 * 4]);
        ReflectionHelpers.setField(extractor, "matteRgba", matte);
        FrameCaptureTask capture = new FrameCaptureTask(extractor);
        // Changing the array after the task is built must not reach the saved file, so the task
        // has to hold the bytes as they were when it was created.
        matte[0] = 9; // the next segment frame refills the buffer before the pool runs the capture

        capture.run();
        FrameInfo info = VideoFrameExtractor.getFrameInfos(extractor).get(0);
        byte[] saved = Files.readAllBytes(Paths.get(info.matteFilePath));
        // Both output files are deleted before the assertion, so a failing comparison still leaves
        // no files behind.
        FileUtils.deleteFile(info.framePath);
        FileUtils.deleteFile(info.matteFilePath);
        assertArrayEquals(new byte[] {1, 2, 3}, saved);
    }
}
