package com.fenvaro.photos.imagefilters;

import static org.junit.Assert.assertEquals;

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

import i8.FilterResult;

/**
 * The dual exposure lands on the picture where the panel placed it over the shown picture (fitted
 * in the canvas), turned and mirrored as shown, and so again when the saved project is rendered.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DualExposureFilterTest {

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A 100x100 picture shown at 2x in a 200x200 canvas; the exposure's box on the canvas starts at (20, 40). */
    private static DualExposureFilter.Params placed(Bitmap second, float boxWidth, float boxHeight, float rotation) {
        DualExposureFilter.Params params = new DualExposureFilter.Params();
        params.maskBitmap = second;
        params.viewWidth = 200;
        params.viewHeight = 200;
        params.bitmapWidth = second.getWidth();
        params.bitmapHeight = second.getHeight();
        params.left = 20;
        params.top = 40;
        params.rotation = rotation;
        // as the panel measures it: centred on half the box once scaled
        params.stickerRect.set(-boxWidth / 2, -boxHeight / 2, boxWidth * 1.5f, boxHeight * 1.5f);
        return params;
    }

    @Test
    public void drawsTheExposureWhereItWasPlaced() {
        DualExposureFilter filter = new DualExposureFilter();
        // 10x10 shown as 40x40 at (20, 40) on the canvas: (10, 20)-(30, 40) of the picture
        DualExposureFilter.Params params = placed(solid(10, 10, Color.RED), 40, 40, 0);
        Bitmap out = filter.apply(solid(100, 100, Color.WHITE), params);
        assertEquals(Color.RED, out.getPixel(20, 30));
        assertEquals(Color.WHITE, out.getPixel(5, 5));
        assertEquals(Color.WHITE, out.getPixel(50, 50));

        // mirrored picture: the exposure shown on its left half lies on its right half
        params.mirror = true;
        out = filter.apply(solid(100, 100, Color.WHITE), params);
        assertEquals(Color.RED, out.getPixel(80, 30));
        assertEquals(Color.WHITE, out.getPixel(20, 30));

        // 20x10 shown as 40x20, turned a quarter: its box on the canvas is 20x40, (10, 20)-(20, 40) of the picture
        params = placed(solid(20, 10, Color.RED), 20, 40, 90);
        out = filter.apply(solid(100, 100, Color.WHITE), params);
        assertEquals(Color.RED, out.getPixel(15, 35));
        assertEquals(Color.WHITE, out.getPixel(22, 28));
    }

    @Test
    public void theSavedProjectRendersTheSamePlacement() throws Exception {
        Bitmap second = solid(10, 10, Color.RED);
        DualExposureFilter.Params params = placed(second, 40, 40, 0);
        params.path = "/picked.png";
        FilterResult edit = new FilterResult(ProcessType.Preview, 2);
        edit.setFilters(Collections.singletonList(new Pair<>(DualExposureFilter.class, params)));
        StringWriter json = new StringWriter();
        edit.serialize(new JsonWriter(json));

        FilterResult saved = new FilterResult(ProcessType.Final, 2);
        saved.applyJson(JSON.parseObject(json.toString()));
        DualExposureFilter.Params restored = (DualExposureFilter.Params) saved.filters.get(0).second;
        assertEquals("/picked.png", restored.path);
        // the picked picture as the saved render reads it from path
        restored.maskBitmap = second;
        Bitmap out = new DualExposureFilter().apply(solid(100, 100, Color.WHITE), restored);
        assertEquals(Color.RED, out.getPixel(20, 30));
        assertEquals(Color.WHITE, out.getPixel(5, 5));
        assertEquals(Color.WHITE, out.getPixel(50, 50));
    }

    @Test
    public void theExposureIsAsOpaqueAsTheEditorShowsIt() {
        DualExposureFilter.Params params = placed(solid(10, 10, Color.RED), 40, 40, 0);
        params.alpha = 127;
        Bitmap out = new DualExposureFilter().apply(solid(100, 100, Color.WHITE), params);
        assertEquals(128, Color.green(out.getPixel(20, 30)), 2);
        // the multiply mode, which the editor draws fully opaque
        params.blendModeIndex = app.editor.sticker.DualExposureElement.blendModes.length - 1;
        out = new DualExposureFilter().apply(solid(100, 100, Color.WHITE), params);
        assertEquals(Color.RED, out.getPixel(20, 30));
    }
}
