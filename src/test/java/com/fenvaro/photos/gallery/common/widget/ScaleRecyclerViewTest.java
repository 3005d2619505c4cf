/*
 * Feeds ScaleRecyclerView's touch handler a down, a second-pointer down and an up, and checks
 * after each how its scaling flag and the MediaLayoutManager's scroll flag change. The view sits
 * in a real activity's layout so it has a parent and a window while the events arrive.
 */
package com.fenvaro.photos.gallery.common.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.fenvaro.photos.gallery.common.ui.media.MediaLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** A second finger stops the grid scrolling for the pinch; lifting the last finger gives scrolling back. */
@RunWith(RobolectricTestRunner.class)
public class ScaleRecyclerViewTest {

    /**
     * Every event has time 0 and point (10, 10); only the action differs.
     */
    private static MotionEvent event(int action) {
        return MotionEvent.obtain(0L, 0L, action, 10f, 10f, 0);
    }

    @Test
    public void aPinchHoldsTheGridStillUntilTheFingersLift() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context context = activity;
        ScaleRecyclerView view = new ScaleRecyclerView(context);
        MediaLayoutManager layoutManager = new MediaLayoutManager(context, 4);
        view.setLayoutManager(layoutManager);
        FrameLayout parent = new FrameLayout(context);
        parent.addView(view);
        activity.setContentView(parent);

        view.onTouch(view, event(MotionEvent.ACTION_DOWN));
        assertTrue(layoutManager.isScrollEnabled());
        // The second pointer is consumed, since onTouch returns true for it.
        assertTrue(view.onTouch(view, event(MotionEvent.ACTION_POINTER_DOWN)));
        assertFalse(layoutManager.isScrollEnabled());
        assertTrue(view.isScaling());

        view.onTouch(view, event(MotionEvent.ACTION_UP));
        assertFalse(view.isScaling());
        // Scrolling returns only once the main looper runs, so it is re-enabled by a posted task
        // rather than inside onTouch.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(layoutManager.isScrollEnabled());
    }
}
