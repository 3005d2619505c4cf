/*
 * Runs a 9x9 black bitmap with one white centre pixel through BlurFilter, which is built on a
 * RenderScript host. It first uses the factory's default parameter and then slider progress 8. At
 * the default, the point and its neighbour must come back unchanged. At 8, the centre must dim,
 * brightness must fall off with distance, and the picture must stay opaque.
 */
package com.fenvaro.photos.imagefilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.renderscript.RenderScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import filterparams.RangeFilterParam;
import i8.EditorOwner;
import renderer.FilterRenderer;

/** The blur slider spreads a picture's detail by a radius of a quarter of its value; 0 keeps it sharp. */
@RunWith(RobolectricTestRunner.class)
public class BlurFilterTest {

    private static Bitmap point() {
        Bitmap bitmap = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        bitmap.setPixel(4, 4, Color.WHITE);
        return bitmap;
    }

    @Test
    public void blursByTheSlidersRadiusAndNotAtZero() {
        Context context = RuntimeEnvironment.getApplication();
        EditorOwner owner = new EditorOwner(context, RenderScript.create(context), null, 0);
        BlurFilter filter = new BlurFilter(context, new FilterRenderer.RenderScriptHost(owner));

        Bitmap sharp = filter.apply(point(), new BlurFilter.BlurFactory().create());
        assertEquals(Color.WHITE, sharp.getPixel(4, 4));
        assertEquals(Color.BLACK, sharp.getPixel(4, 3));

        RangeFilterParam param = (RangeFilterParam) new BlurFilter.BlurFactory().create();
        param.progress = 8;
        Bitmap blurred = filter.apply(point(), param);
        // The red channel is sampled in column 4 at rows 4, 3 and 1, which are distances 0, 1 and
        // 3 from the point; the values must not rise with distance.
        int center = Color.red(blurred.getPixel(4, 4));
        int near = Color.red(blurred.getPixel(4, 3));
        int far = Color.red(blurred.getPixel(4, 1));
        assertTrue(center < 255);
        assertTrue(near > 0 && near <= center);
        assertTrue(far <= near);
        // The corner is black but must keep full alpha, so the blur must not bring in transparency
        // from beyond the edge.
        assertEquals(255, Color.alpha(blurred.getPixel(0, 0)));
    }
}
