/*
 * Writes a VLog Lottie template to a temporary file, prepares it through the module, and checks
 * the parsed size, duration and picture slots. prepareAsync answers through the main looper, so
 * the test sleeps and idles that looper in a loop until the callback has filled the result array.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vlog.VLogAsset;

/** A VLog template file is parsed into its picture slots; a slot that starts after the template's end is dropped. */
@RunWith(RobolectricTestRunner.class)
public class LSOVLogModuleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds an image layer with a fixed transform, at full opacity and centred at 360,640 in the
     * 720x1280 template, shown from inFrame to outFrame.
     */
    private static String imageLayer(int index, int inFrame, int outFrame) {
        return "{\"ddd\":0,\"ind\":" + index + ",\"ty\":2,\"nm\":\"slot" + index + "\",\"refId\":\"image_" + index
                + "\",\"sr\":1,\"ks\":{\"o\":{\"a\":0,\"k\":100},\"r\":{\"a\":0,\"k\":0},"
                + "\"p\":{\"a\":0,\"k\":[360,640,0]},\"a\":{\"a\":0,\"k\":[0,0,0]},\"s\":{\"a\":0,\"k\":[100,100,100]}},"
                + "\"ip\":" + inFrame + ",\"op\":" + outFrame + ",\"st\":0,\"bm\":0}";
    }

    /**
     * Each asset is 400x300 and refers to img_<index>.png.
     */
    private static String asset(int index) {
        return "{\"id\":\"image_" + index + "\",\"w\":400,\"h\":300,\"u\":\"images/\",\"p\":\"img_" + index
                + ".png\",\"e\":0}";
    }

    @Test
    public void templateSlotsWithinTheTemplateAreKept() throws Exception {
        // 300 frames at 30 fps: a 10 s template with slots at 0-4 s, 8-12 s and 12-14 s.
        String json = "{\"v\":\"5.5.2\",\"fr\":30,\"ip\":0,\"op\":300,\"w\":720,\"h\":1280,\"nm\":\"vlog\",\"ddd\":0,"
                + "\"assets\":[" + asset(1) + "," + asset(2) + "," + asset(3) + "],"
                + "\"layers\":[" + imageLayer(1, 0, 120) + "," + imageLayer(2, 240, 360) + "," + imageLayer(3, 360, 420)
                + "]}";
        File file = folder.newFile("vlog.json");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(json);
        }
        LSOVLogModule module = new LSOVLogModule(file.getPath());
        // Holds the success flag and the message; both stay null until the callback runs.
        final Object[] result = new Object[2];
        module.prepareAsync(RuntimeEnvironment.getApplication(), (success, message) -> {
            result[0] = success;
            result[1] = message;
        });
        // Up to 250 rounds of 20 ms, about 5 s in all.
        for (int i = 0; i < 250 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Boolean.TRUE, result[0]);
        // A successful preparation reports no message.
        assertNull(result[1]);
        assertEquals(720, module.getWidth());
        // Lottie ends a composition a hundredth of a frame before its out point.
        assertEquals(10_000_000.0, module.getDurationUs(), 1_000.0);
        List<VLogAsset> slots = module.getVLogAssetList();
        // Slot 3 starts at frame 360, which is 12 s and past the template's 10 s end, so it is
        // dropped and two slots remain.
        assertEquals(2, slots.size());
        // Slot 2 starts at frame 240, and 240 / 30 = 8 s.
        assertEquals(8f, slots.get(1).startTime, 0.001f);
        // The second slot is cut at the template's end.
        assertEquals(2f, slots.get(1).duration, 0.01f);
        // toString includes an entry for the second kept slot, with its asset id image_2.
        assertTrue(module.toString().contains("NO.2 name: image_2"));
    }
}
