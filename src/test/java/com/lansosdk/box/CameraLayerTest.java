/*
 * Tests how a camera layer steps through its slide filters, and that a layer that has been created
 * reports a frame as ready. Each layer is built on the Robolectric application context at
 * 720x1280, with no pad and auto flush.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import app.filters.ShaderFilter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** Swiping across the camera layer steps through its slide filters, wrapping at both ends. */
@RunWith(RobolectricTestRunner.class)
public class CameraLayerTest {

    @Test
    public void swipesStepThroughTheFiltersAndACancelStepsBack() {
        CameraLayer layer = new CameraLayer(RuntimeEnvironment.getApplication(), true, 720, 1280, null,
                DrawPadUpdateMode.AUTO_FLUSH);
        ShaderFilter a = new ShaderFilter();
        ShaderFilter b = new ShaderFilter();
        ShaderFilter c = new ShaderFilter();
        // Three filters a, b and c; a left swipe from the start lands on a, and a right swipe from
        // there wraps back to c.
        layer.setSlideFilterArray(new ArrayList<>(Arrays.asList(a, b, c)));

        layer.slideFilterToLeft(0.3f);
        assertSame(a, layer.didSlideFilter());
        layer.slideFilterToRight(0.4f);
        assertSame(c, layer.didSlideFilter());

        // A right swipe that is then cancelled leaves the position where it was, so the following
        // left swipe lands on a again, just as the first one did.
        layer.slideFilterToRight(0.5f);
        layer.cancelSlideFilter();
        layer.slideFilterToLeft(0.5f);
        assertSame(a, layer.didSlideFilter());

        // Passing null for the array turns slide filtering off.
        layer.setSlideFilterArray(null);
        assertFalse(layer.isSlideFilterEnable());
    }

    @Test
    public void waitingAfterTheLayerWasCreatedFindsItReady() {
        // Registers a front-facing camera with Robolectric's camera shadow at id 0, so onCreate
        // finds a camera to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        CameraLayer layer = new CameraLayer(RuntimeEnvironment.getApplication(), true, 720, 1280, null,
                DrawPadUpdateMode.AUTO_FLUSH);
        layer.onCreate();

        // onCreate ran before the wait, so waitForFrame returns true.
        assertTrue(layer.waitForFrame());
    }
}
