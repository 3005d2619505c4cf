/*
 * These tests check two ScaleUtil helpers. getBitrateForSize picks the encoder bit rate from the
 * frame's pixel count and its frame rate. The 720×1280 case has the same pixel count as 1280×720,
 * and at 60 fps it gets more than the 12 MiB that 1280×720 gets at 25. sampleFrames and
 * sampleFramesInRange pick thumbnails by time, one thumbnail per second of video.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's encoder bit rate tiers and its thumbnail sampling (one thumbnail per second of video). */
@RunWith(RobolectricTestRunner.class)
public class ScaleUtilTest {

    @Test
    public void bitRateFollowsThePixelCountAndHighRecordRates() {
        assertEquals(3 * 1024 * 1024, ScaleUtil.getBitrateForSize(640, 360, 25));
        assertEquals(12 * 1024 * 1024, ScaleUtil.getBitrateForSize(1280, 720, 25));
        // Both 60 fps cases return more than the same pixel count gets at 25 or 30 fps.
        assertEquals(30822400, ScaleUtil.getBitrateForSize(720, 1280, 60));
        assertEquals(15 * 1024 * 1024, ScaleUtil.getBitrateForSize(1920, 1080, 30));
        assertEquals(49315840, ScaleUtil.getBitrateForSize(1920, 1080, 60));
        assertEquals(20 * 1024 * 1024, ScaleUtil.getBitrateForSize(2560, 1440, 25));
    }

    @Test
    public void samplingPicksThumbnailsByTimeAndClampsToTheLast() {
        List<Bitmap> thumbnails = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            thumbnails.add(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        }
        // The picks 0, 3, 5 and 8 match i × 10/4 rounded: 2.5 gives 3 and 7.5 gives 8.
        List<Bitmap> spread = ScaleUtil.sampleFrames(thumbnails, 4);
        assertEquals(4, spread.size());
        assertSame(thumbnails.get(0), spread.get(0));
        assertSame(thumbnails.get(3), spread.get(1));
        assertSame(thumbnails.get(5), spread.get(2));
        assertSame(thumbnails.get(8), spread.get(3));

        // Three picks over 8–14 s are 2 s apart, at 8, 10 and 12 s. The index for 8 s is 8, and
        // the indexes for 10 s and 12 s are past the last thumbnail, so both clamp to index 9.
        List<Bitmap> pastTheEnd = ScaleUtil.sampleFramesInRange(thumbnails, 8000000L, 14000000L, 3);
        assertSame(thumbnails.get(8), pastTheEnd.get(0));
        assertSame(thumbnails.get(9), pastTheEnd.get(1));
        assertSame(thumbnails.get(9), pastTheEnd.get(2));
    }
}
