package com.fenvaro.cutout.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The custom-sticker cut-out keeps what the finger selected and drops what the rubber took back,
 * with the masks as CutoutView draws them: the selection cleared from a copy of the picture
 * (getDrawBitmap), the rubber's strokes cleared from another (getEraserBitmap).
 */
@RunWith(RobolectricTestRunner.class)
public class DetailViewTest {

    @Test
    public void cutOutKeepsThePaintedAreaLessTheErasedOne() {
        Bitmap origin = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        origin.eraseColor(Color.RED);
        // pixels 0 and 1 selected
        Bitmap draw = origin.copy(Bitmap.Config.ARGB_8888, true);
        draw.setPixel(0, 0, 0);
        draw.setPixel(1, 0, 0);
        // pixel 1 rubbed out again
        Bitmap eraser = origin.copy(Bitmap.Config.ARGB_8888, true);
        eraser.setPixel(1, 0, 0);

        DetailView view = new DetailView(RuntimeEnvironment.getApplication());
        assertEquals(1, view.nativeApplyFilterPreview(origin, draw, eraser, 3, 1, 0));

        assertEquals(Color.RED, origin.getPixel(0, 0));
        assertEquals(0, Color.alpha(origin.getPixel(1, 0)));
        assertEquals(0, Color.alpha(origin.getPixel(2, 0)));
    }
}
