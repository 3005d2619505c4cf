/*
 * Checks CropFilter two ways. A window set in panel coordinates on a picture turned 10 degrees
 * must cut at the picture's own scale. A crop parameter written through FilterResult's JSON by a
 * Preview result and read into a Final one must keep its quarter-turn rotation.
 */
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
import transform.Rotation;

/** The crop panel's window cuts the picture as it was shown, also when the picture is straightened. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropFilterTest {

    @Test
    public void aSquareWindowOnAStraightenedPictureCutsASquareAtItsScale() {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        CropFilter.Parameter crop = new CropFilter.Parameter();
        // shown at 316 x 237 on the panel; the centred 237 x 237 window
        crop.imageRect.set(2, 0, 318, 237);
        // The window is 278.5 - 41.5 = 237 wide and 237 high. Its middle, x = 160, matches the
        // image rect's middle, (2 + 318) / 2 = 160.
        crop.cropRect.set(41.5f, 0, 278.5f, 237);
        crop.angle = 10;

        Bitmap cut = new CropFilter().apply(picture, crop);

        // The picture is 300 high and shown 237 high, so a 237-unit window maps back to 237 * 300
        // / 237 = 300 pixels. Width scales the same way, since 400 / 316 is close to 300 / 237.
        // The delta of 1 allows for rounding.
        assertEquals(300, cut.getWidth(), 1);
        assertEquals(300, cut.getHeight(), 1);
        // its middle is the picture's middle
        assertEquals(Color.RED, cut.getPixel(150, 150));
    }

    @Test
    public void aSavedQuarterTurnComesBackTurned() throws Exception {
        CropFilter.Parameter crop = new CropFilter.Parameter();
        crop.rotation = Rotation.NINETY;
        FilterResult edit = new FilterResult(ProcessType.Preview, 2);
        edit.setFilters(Collections.singletonList(new Pair<>(CropFilter.class, crop)));
        StringWriter json = new StringWriter();
        // serialize fills the StringWriter; fastjson then parses that text and applyJson rebuilds
        // the filters, so filters.get(0).second is the restored parameter.
        edit.serialize(new JsonWriter(json));

        FilterResult restored = new FilterResult(ProcessType.Final, 2);
        restored.applyJson(JSON.parseObject(json.toString()));

        assertEquals(Rotation.NINETY, ((CropFilter.Parameter) restored.filters.get(0).second).rotation);
    }
}
