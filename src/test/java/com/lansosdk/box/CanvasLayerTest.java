/*
 * Checks that a canvas layer calls its canvas runnables once per drawFBO in the order they were
 * added, passing a frame counter that starts at 0, and that waiting after onCreate does not block.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The canvas layer, drawn by the camera engine, has the app's canvas runnables draw each frame in turn. */
@RunWith(RobolectricTestRunner.class)
public class CanvasLayerTest {

    @Test
    public void runnablesDrawEachFrameInTheOrderAdded() {
        CanvasLayer layer = new CanvasLayer(640, 360, null, DrawPadUpdateMode.AUTO_FLUSH);
        layer.setCompAndViewSize(640, 360, 640, 360);
        List<String> calls = new ArrayList<>();
        CanvasRunnable first = (l, canvas, frame) -> calls.add("first " + frame);
        CanvasRunnable second = (l, canvas, frame) -> calls.add("second " + frame);
        layer.addCanvasRunnable(first);
        layer.addCanvasRunnable(second);
        // first is added a second time, yet the expected calls show it only once per frame, so a
        // repeated add is not recorded again.
        layer.addCanvasRunnable(first);

        layer.drawFBO();
        layer.drawFBO();
        // After first is removed, only second draws frame 2.
        layer.removeCanvasRunnable(first);
        layer.drawFBO();

        assertEquals(Arrays.asList("first 0", "second 0", "first 1", "second 1", "second 2"), calls);
    }

    @Test
    public void waitingAfterTheLayerWasCreatedReturnsAtOnce() throws InterruptedException {
        CanvasLayer layer = new CanvasLayer(640, 360, null, DrawPadUpdateMode.AUTO_FLUSH);
        layer.onCreate();

        // waitForFrame runs on its own daemon thread so a block cannot hang the test; the 5 s join
        // then shows whether it returned.
        Thread waiter = new Thread(layer::waitForFrame);
        waiter.setDaemon(true);
        waiter.start();
        waiter.join(5000);
        assertFalse(waiter.isAlive());
    }
}
