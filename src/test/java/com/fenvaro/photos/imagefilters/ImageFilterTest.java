/*
 * Runs single filters on tiny solid bitmaps and checks channel values. The cases are saturation at
 * its minimum, temperature at progress 60, white balance with a picked and with an averaged white,
 * and two points of the skin-whiten curve. Each filter takes params from its factory or
 * constructor, and one pixel of the returned bitmap is sampled.
 */
package com.fenvaro.photos.imagefilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import filterparams.ProgressFilterParams;

/** The adjust and white-balance filters change a real bitmap as their sliders and picks say. */
@RunWith(RobolectricTestRunner.class)
public class ImageFilterTest {

    /**
     * This is a 2x2 bitmap of one colour, so for solid input any pixel may be sampled.
     */
    private static Bitmap pixel(int color) {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void saturationSliderAtItsMinimumTurnsColoursGrey() {
        ProgressFilterParams params = (ProgressFilterParams) new ImageFilterSaturated.SaturatedFactory().create();
        // getMin() keeps the check free of the slider's actual range; grey here means all three
        // channels are equal.
        params.progress = params.getMin();
        int c = new ImageFilterSaturated().apply(pixel(Color.rgb(200, 40, 40)), params).getPixel(1, 1);
        assertEquals(Color.red(c), Color.green(c));
        assertEquals(Color.green(c), Color.blue(c));
    }

    @Test
    public void warmTemperatureAddsRedAndTakesBlue() {
        ProgressFilterParams params = (ProgressFilterParams) new ImageFilterTemperature.TemperatureFactory().create();
        params.progress = 60;
        int c = new ImageFilterTemperature().apply(pixel(Color.rgb(100, 100, 100)), params).getPixel(0, 0);
        // From grey 100 at progress 60, red must rise by exactly 30 and blue fall by 30 while
        // green stays.
        assertEquals(130, Color.red(c));
        assertEquals(100, Color.green(c));
        assertEquals(70, Color.blue(c));
    }

    @Test
    public void whiteBalanceMakesTheStoredWhiteNeutral() {
        ImageFilterWBalance.WBalanceParams params = new ImageFilterWBalance.WBalanceParams();
        params.whiteR = 210;
        params.whiteG = 180;
        params.whiteB = 150;
        int c = new ImageFilterWBalance().apply(pixel(Color.rgb(210, 180, 150)), params).getPixel(0, 0);
        // The picked white (210, 180, 150) must become 180 on every channel; 180 is both its green
        // level and its mean.
        assertEquals(180, Color.red(c));
        assertEquals(180, Color.green(c));
        assertEquals(180, Color.blue(c));
    }

    @Test
    public void whiteBalanceWithoutAPickUsesTheImageAverage() {
        Bitmap bitmap = pixel(Color.rgb(120, 100, 80));
        // One pixel is (240, 200, 160) and three are (120, 100, 80), so the mean is (150, 125,
        // 100). Balancing on that mean must leave red and blue at (1, 1) within 2 of each other.
        bitmap.setPixel(0, 0, Color.rgb(240, 200, 160));
        int c = new ImageFilterWBalance().apply(bitmap, new ImageFilterWBalance.WBalanceParams()).getPixel(1, 1);
        assertTrue(Math.abs(Color.red(c) - Color.blue(c)) <= 2);
    }

    @Test
    public void skinWhitenCarriesLevelsAlongItsCurve() {
        ImageFilterSkinWhiten.SkinWhitenParams params = new ImageFilterSkinWhiten.SkinWhitenParams("SKIN_WHITEN", -100f);
        int quarter = new ImageFilterSkinWhiten().apply(pixel(Color.rgb(64, 64, 64)), params).getPixel(0, 0);
        // At strength -100, level 64 must lift to about 82 within 2, while black stays at 0, so
        // the curve is pinned at a low level and at its end point.
        assertEquals(82, Color.red(quarter), 2);
        int black = new ImageFilterSkinWhiten().apply(pixel(Color.BLACK), params).getPixel(0, 0);
        assertEquals(0, Color.green(black));
    }
}
