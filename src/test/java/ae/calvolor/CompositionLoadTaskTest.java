/*
 * Parses a Lottie-style JSON template with CompositionLoadTask.parseComposition and checks the
 * AexMetadata it returns: the composition length, the LayerData list and the AeLayer list. The
 * composition is 45 frames at 30 fps. It holds one image layer, tied to a 200-wide asset and moved
 * by two position keys, and one text layer that spans the whole composition. Each assertion traces
 * its value back to those numbers.
 */
package ae.calvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.util.JsonReader;

import java.io.StringReader;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.overlay.AexMetadata;
import layer.AeLayer;
import layer.ImageLayer;
import layerdata.LayerData;
import timeline.TimeMarker;

/**
 * An AE template is read into its layers' data: timing clamped to the composition, one key frame a
 * frame of the layer, the picture's file taken from its asset, the text's style, layers by start.
 */
@RunWith(RobolectricTestRunner.class)
public class CompositionLoadTaskTest {
    /**
     * Opacity, rotation, position, anchor and scale are all unanimated, so the text layer adds no
     * motion.
     */
    private static final String STILL = "{\"o\":{\"a\":0,\"k\":100},\"r\":{\"a\":0,\"k\":0},"
            + "\"p\":{\"a\":0,\"k\":[0,0,0]},\"a\":{\"a\":0,\"k\":[0,0,0]},\"s\":{\"a\":0,\"k\":[100,100,100]}}";
    /**
     * The image layer runs from frame 30 to 60, past the composition's op of 45. Between frames 30
     * and 40 it moves x from 100 to 300.
     */
    private static final String TEMPLATE = "{\"v\":\"5.5.2\",\"fr\":30,\"ip\":0,\"op\":45,\"w\":720,\"h\":1280,"
            + "\"nm\":\"t\",\"ddd\":0,"
            + "\"assets\":[{\"id\":\"image_0\",\"w\":200,\"h\":100,\"u\":\"images/\",\"p\":\"img_0.png\",\"e\":0}],"
            + "\"layers\":["
            + "{\"ddd\":0,\"ind\":1,\"ty\":2,\"nm\":\"pic\",\"refId\":\"image_0\",\"sr\":1,\"ks\":{"
            + "\"o\":{\"a\":0,\"k\":100},\"r\":{\"a\":0,\"k\":0},"
            + "\"p\":{\"a\":1,\"k\":[{\"t\":30,\"s\":[100,200,0],\"e\":[300,200,0]},{\"t\":40,\"s\":[300,200,0]}]},"
            + "\"a\":{\"a\":0,\"k\":[100,50,0]},\"s\":{\"a\":0,\"k\":[100,100,100]}},"
            + "\"ao\":0,\"ip\":30,\"op\":60,\"st\":0,\"bm\":0},"
            + "{\"ddd\":0,\"ind\":2,\"ty\":5,\"nm\":\"txt\",\"sr\":1,\"ks\":" + STILL + ",\"ao\":0,"
            + "\"t\":{\"d\":{\"k\":[{\"s\":{\"s\":40,\"f\":\"Roboto-Bold\",\"t\":\"Hello\",\"j\":0,\"tr\":0,"
            + "\"lh\":48,\"ls\":0,\"fc\":[1,0,0]},\"t\":0}]},\"p\":{},\"m\":{\"g\":1,\"a\":{\"a\":0,\"k\":[0,0]}},"
            + "\"a\":[]},\"ip\":0,\"op\":45,\"st\":0,\"bm\":0}]}";

    @Test
    public void readsTheTemplateLayersWithTheirKeyFrames() throws Exception {
        AexMetadata meta = CompositionLoadTask.parseComposition(new JsonReader(new StringReader(TEMPLATE)));

        // Lottie ends the composition 0.01 frame before "op"; the template's length is rounded to 1500 ms.
        long compUs = meta.getDurationMs() * 1000L;
        assertEquals(1500000L, compUs);
        List<?> data = meta.layerDataList;
        assertEquals(2, data.size());
        // The text layer comes first although it is listed second, because it starts at 0 and the
        // picture starts at frame 30.
        LayerData text = (LayerData) data.get(0);
        LayerData picture = (LayerData) data.get(1);

        assertEquals("Hello", text.textStyle.name);
        assertEquals(Color.RED, text.textStyle.color);
        assertTrue(text.textStyle.bold);
        assertEquals(0L, text.startTimeUs);
        assertEquals(compUs, text.durationUs);

        assertEquals(compUs, picture.compDurationUs);
        // Frame 30 at 30 fps is 1,000,000 us. An op of 60 would end at 2 s, so the duration is
        // clamped to the 1.5 s composition, which leaves 500,000 us.
        assertEquals(1000000L, picture.startTimeUs);
        assertEquals(compUs - 1000000L, picture.durationUs);
        assertEquals("img_0.png", picture.fileName);
        assertEquals(200, picture.width);
        // One marker for each layer frame from 30 to 60 inclusive gives 31 markers.
        assertEquals(31, picture.markers.size());
        TimeMarker halfway = picture.markers.get(5);
        // Marker 5 is frame 35, halfway through the 30-to-40 key, so x is 100 + 0.5 × 200 = 200.
        assertEquals(35, halfway.frame);
        assertEquals(200f, halfway.translateX, 1e-3f);
        assertTrue(halfway.valid);
        // Marker 30 is frame 60, beyond the composition's 45 frames, and it is expected to be
        // invalid.
        assertFalse(picture.markers.get(30).valid);

        for (AeLayer layer : meta.getLayers()) {
            assertFalse(layer.loading);
        }
        // The AeLayer list starts with the image layer, unlike the start-sorted data list.
        assertEquals("img_0.png", ((ImageLayer) meta.getLayers().get(0)).fileName);
    }
}
