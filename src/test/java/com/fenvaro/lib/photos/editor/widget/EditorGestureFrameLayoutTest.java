/*
 * Builds a 400 by 400 gesture layout around a plain child view that records the x of each touch it
 * receives. It feeds the layout a hand-made two-finger pinch and checks the transformed flag and
 * the matrix. It then checks that a later touch reaches the child mapped back into the child's own
 * coordinates, and that resetTransform restores the identity.
 */
package com.fenvaro.lib.photos.editor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Two fingers zoom the editor canvas; the canvas keeps getting taps in its own coordinates. */
@RunWith(RobolectricTestRunner.class)
public class EditorGestureFrameLayoutTest {

    /**
     * Takes x,y pairs, one pair per pointer, with pointer ids 0 to count-1; integer division drops
     * an odd trailing value. For example, event(ACTION_MOVE, 50, 100, 250, 100) yields two
     * pointers at (50,100) and (250,100).
     */
    private static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        // Down time and event time are both 0, and x/y precision is 1; the trailing zeros are meta
        // state, button state, device id, edge flags, source and flags.
        return MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomsAboutTheFingersAndTapsReachTheCanvasInItsOwnCoordinates() {
        Context context = RuntimeEnvironment.getApplication();
        EditorGestureFrameLayout layout = new EditorGestureFrameLayout(context);
        final float[] lastTap = new float[1];
        View canvas = new View(context);
        canvas.setOnTouchListener((v, e) -> {
            lastTap[0] = e.getX();
            return true;
        });
        layout.addView(canvas, new FrameLayout.LayoutParams(400, 400));
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // The layout needs a real size and a laid-out child before touches can be hit-tested and
        // routed to it.
        layout.layout(0, 0, 400, 400);
        layout.setCanOperate(true);

        layout.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // Pointer index 1 is packed into the action's high bits, which marks the second finger as
        // the one going down.
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        // The fingers spread from 100 apart to 200 apart about the same midpoint, x=150, which is
        // a scale of 2.
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 250, 100));
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 50, 100));

        assertTrue(layout.transformed);
        float[] point = {200, 100};
        layout.transformMatrix.mapPoints(point);
        // With a scale of 2 about x=150, x=200 maps to 150 + 2 * (200 - 150) = 250.
        assertEquals(250f, point[0], 0.01f);

        layout.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 250, 100));
        // Screen x=250 inverted through the same transform gives 150 + (250 - 150) / 2 = 200,
        // which is the value the child records.
        assertEquals(200f, lastTap[0], 0.01f);

        layout.resetTransform();
        assertFalse(layout.transformed);
        assertTrue(layout.transformMatrix.isIdentity());
    }
}
