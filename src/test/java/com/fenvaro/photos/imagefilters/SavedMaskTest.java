package com.fenvaro.photos.imagefilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.JsonWriter;

import androidx.core.util.Pair;

import com.alibaba.fastjson.JSON;
import com.fenvaro.photos.imageprocs.ProcessType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.StringWriter;
import java.util.Collections;

import filterparams.FilterParam;
import i8.FilterResult;

/**
 * A cut-out and a painted blur keep their masks in the saved project: the saved render cuts and
 * blurs where the editor did, not the whole picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedMaskTest {

    /** Opaque on the left half, clear on the right. */
    private static Bitmap leftHalf(int size) {
        Bitmap mask = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size / 2; x++) {
                mask.setPixel(x, y, Color.BLACK);
            }
        }
        return mask;
    }

    /** The edit as the saved project holds it: written with the history, read back by the save's render. */
    private static FilterParam saved(Class<? extends ImageFilter> filter, FilterParam params) {
        FilterResult edit = new FilterResult(ProcessType.Preview, 2);
        edit.setFilters(Collections.singletonList(new Pair<>(filter, params)));
        StringWriter json = new StringWriter();
        try {
            edit.serialize(new JsonWriter(json));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        FilterResult restored = new FilterResult(ProcessType.Final, 2);
        restored.applyJson(JSON.parseObject(json.toString()));
        return restored.filters.get(0).second;
    }

    @Test
    public void aSavedCutoutKeepsItsCut() {
        ImageFilterCutout.Params params = new ImageFilterCutout.Params();
        params.hasCutout = true;
        // As the cut-out view renders them: the right half selected (cleared from the mask),
        // and the rubber's stroke over the top row taken back (cleared from the colour bitmap).
        params.maskBitmap = leftHalf(8);
        params.colorBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        params.colorBitmap.eraseColor(Color.RED);
        for (int x = 0; x < 8; x++) {
            params.colorBitmap.setPixel(x, 0, 0);
        }
        // A decoded photo, as the save loads it: opaque, without an alpha channel.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        picture.setHasAlpha(false);

        Bitmap out = new ImageFilterCutout().apply(picture, saved(ImageFilterCutout.class, params));
        assertEquals(Color.RED, out.getPixel(6, 4));
        assertEquals(0, Color.alpha(out.getPixel(1, 4)));
        assertEquals(0, Color.alpha(out.getPixel(6, 0)));
        // what a canvas draws of it: the dropped part is transparent there too
        Bitmap drawn = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(drawn).drawBitmap(out, 0, 0, null);
        assertEquals(0, Color.alpha(drawn.getPixel(1, 4)));
    }

    @Test
    public void aSavedPaintedBlurBlursOnlyUnderItsStrokes() {
        ImageFilterBlurry.Params params = new ImageFilterBlurry.Params();
        params.strength = 100;
        params.mask = leftHalf(20);
        Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        picture.setPixel(5, 10, Color.WHITE);
        picture.setPixel(15, 10, Color.WHITE);

        Bitmap out = new ImageFilterBlurry().apply(picture, saved(ImageFilterBlurry.class, params));
        assertTrue(Color.red(out.getPixel(5, 10)) < 255);
        assertEquals(Color.WHITE, out.getPixel(15, 10));
    }
}
