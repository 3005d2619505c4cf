/*
 * Drives the cut-out dialog through a full history of lasso steps. It shows the fragment over a
 * bare activity with a blank 300 x 300 bitmap, sizes the view by hand and draws with synthetic
 * touch gestures. After each undo, redo, new step and reset it checks the view's step lists and
 * whether the undo and redo buttons are enabled. Order matters, since each assertion counts on the
 * steps left by the ones before it.
 */
package app.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvaro.cutout.view.CutoutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The custom-sticker cut-out screen: each lasso is one step that undo, redo and reset walk through. */
@RunWith(RobolectricTestRunner.class)
public class CutoutFragmentTest {

    /**
     * One gesture per call: a press at (x, y), moves to (x + 60, y) and (x + 60, y + 60), and a
     * lift at that corner. All events share the press time t, with event times 10 ms apart, and go
     * straight to the view.
     */
    private static void lasso(CutoutView view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 60, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + 60, y + 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + 60, y + 60, 0));
    }

    @Test
    public void lassoStepsAreUndoneRedoneAndReset() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CutoutFragment fragment = new CutoutFragment();
        fragment.bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        fragment.show(activity.getSupportFragmentManager(), "cutout");
        // show() commits its transaction later, so the main looper is run until idle before the
        // fragment's views are read.
        shadowOf(Looper.getMainLooper()).idle();

        CutoutView view = fragment.cutoutView;
        // The view is measured at exactly 300 x 300, the bitmap's size, and laid out before ready
        // is checked.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        assertTrue(view.ready);
        // Nothing drawn yet: neither undo nor redo.
        assertFalse(fragment.lastImage.isEnabled());
        assertFalse(fragment.nextImage.isEnabled());

        lasso(view, 20, 20);
        lasso(view, 120, 120);
        assertEquals(2, view.resultCutoutDatas.size());
        assertTrue(fragment.lastImage.isEnabled());
        assertFalse(fragment.nextImage.isEnabled());

        fragment.lastImage.performClick();
        // Undo is read from mCutoutDatas: 2 steps become 1, and with one left both undo and redo
        // are on.
        assertEquals(1, view.mCutoutDatas.size());
        assertTrue(fragment.lastImage.isEnabled());
        assertTrue(fragment.nextImage.isEnabled());

        fragment.lastImage.performClick();
        assertEquals(0, view.mCutoutDatas.size());
        assertFalse(fragment.lastImage.isEnabled());
        assertTrue(fragment.nextImage.isEnabled());

        fragment.nextImage.performClick();
        assertEquals(1, view.mCutoutDatas.size());

        // A new step after an undo drops the step that could have been redone.
        lasso(view, 60, 200);
        // Traced: 2 steps, two undos leave 0, a redo brings back 1, and the new lasso makes 2; had
        // the undone second lasso been kept there would be 3.
        assertEquals(2, view.resultCutoutDatas.size());
        assertFalse(fragment.nextImage.isEnabled());

        fragment.resetImage.performClick();
        assertTrue(view.resultCutoutDatas.isEmpty());
        assertFalse(fragment.lastImage.isEnabled());
        assertFalse(fragment.nextImage.isEnabled());
    }
}
