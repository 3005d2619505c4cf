package com.fenvaro.cutout.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The custom-sticker cut-out keeps what the finger painted and drops what the eraser took back. */
@RunWith(RobolectricTestRunner.class)
public class DetailViewTest {

    @Test
    public void cutOutKeepsThePaintedAreaLessTheErasedOne() {
        Bitmap origin = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        origin.eraseColor(Color.RED);
        Bitmap draw = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        draw.setPixel(0, 0, Color.BLACK);
        draw.setPixel(1, 0, Color.BLACK);
        Bitmap eraser = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        eraser.setPixel(1, 0, Color.BLACK);

        DetailView view = new DetailView(RuntimeEnvironment.getApplication());
        assertEquals(1, view.nativeApplyFilterPreview(origin, draw, eraser, 3, 1, 0));

        assertEquals(Color.RED, origin.getPixel(0, 0));
        assertEquals(0, Color.alpha(origin.getPixel(1, 0)));
        assertEquals(0, Color.alpha(origin.getPixel(2, 0)));
    }
}
