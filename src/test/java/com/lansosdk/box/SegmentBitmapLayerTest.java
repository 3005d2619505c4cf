package com.lansosdk.box;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The segmenting bitmap layer tells a waiting caller when its init has run. */
@RunWith(RobolectricTestRunner.class)
public class SegmentBitmapLayerTest {

    @Test
    public void waitingAfterInitFindsItReady() {
        SegmentBitmapLayer layer = new SegmentBitmapLayer(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), 640, 360);
        layer.init();

        assertTrue(layer.waitForInit());
    }
}
