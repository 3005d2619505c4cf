/*
 * Checks that an AE segment layer given two compositions of two frames each draws the first, then
 * the second, and then reports that it has ended. Each drawFBO call advances the layer by one
 * step, and the layer's reported size follows whichever composition is current, fitted into the
 * 720x1280 composition frame.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ae.calvolor.CompositionHolder;
import ae.calvolor.CompositionModel;

import com.airbnb.lottie.LottieCompositionFactory;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The AE segment layer, drawn by the camera engine, plays its compositions one after another, each fitted into the
 * composition frame, and ends after the last.
 */
@RunWith(RobolectricTestRunner.class)
public class AESegmentLayerTest {

    /**
     * Builds a composition holder from a minimal Lottie JSON at 25 fps with no layers; op is the
     * frame count, so 2 gives a two-frame composition. The JSON is parsed synchronously, so the
     * holder is ready when it is returned.
     */
    private static CompositionHolder composition(String name, int width, int height, int frames) {
        String json = "{\"v\":\"5.5.2\",\"fr\":25,\"ip\":0,\"op\":" + frames + ",\"w\":" + width + ",\"h\":" + height
                + ",\"layers\":[]}";
        CompositionModel model = new CompositionModel(name);
        model.setComposition(LottieCompositionFactory.fromJsonStringSync(json, name).getValue());
        return new CompositionHolder(model);
    }

    @Test
    public void playsTheSegmentsInTurnFittedToThePad() {
        CompositionHolder first = composition("first", 1080, 1920, 2);
        CompositionHolder second = composition("second", 360, 360, 2);
        AESegmentLayer layer = new AESegmentLayer(Arrays.asList(first, second), 720, 1280);
        // Composition and view are both 720x1280, so the 1080x1920 first composition is scaled
        // down to exactly 720x1280.
        layer.setCompAndViewSize(720, 1280, 720, 1280);

        layer.drawFBO();
        assertEquals(720f, layer.getLayerWidth(), 0.01f);
        assertEquals(1280f, layer.getLayerHeight(), 0.01f);

        // Three more draws, four in all, pass the first composition's two frames, so the second is
        // now drawn; at 360x360 it already fits the frame and is not scaled, so the width stays
        // 360.
        for (int i = 0; i < 3; i++) {
            layer.drawFBO();
        }
        assertSame(second.composition, layer.getDrawable());
        assertEquals(360f, layer.getLayerWidth(), 0.01f);
        assertFalse(layer.isEnded());

        // Four more draws go past the second composition's frames, after which the layer reports
        // that it has ended.
        for (int i = 0; i < 4; i++) {
            layer.drawFBO();
        }
        assertTrue(layer.isEnded());
    }
}
