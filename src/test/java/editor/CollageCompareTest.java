/*
 * These tests drive the compare button through EditorTouchListener on an activity that was built
 * but never created. Only the fields that the gesture touches are set on it. The first test builds
 * a two-cell collage and gives the first cell a history with two pictures, an original and an
 * edit. It then flips, turns and zooms the cell. It checks the cell's bitmap, flip, angle and zoom
 * after press and after release. The second test checks that a cancelled gesture clears the
 * activity's busy flag.
 */
package editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.editor.layer.CollageLayer;
import app.editor.sticker.ImageLayer;
import collage.CollageLoader;
import collage.CollageViewModel;
import l8.Adjustment;
import l8.Binder2;
import l8.BinderFactory;
import transform.FlipMode;

/**
 * Holding compare on a collage shows each cell's original picture (kept by its history while the
 * cell shows an edit) untransformed; letting go brings back its edited picture with the cell's own
 * turn, zoom and flip (which the flip buttons step from).
 */
@RunWith(RobolectricTestRunner.class)
public class CollageCompareTest {

    /**
     * Builds a single-pointer event at (10, 10) with no meta state; the assertions use only its
     * action.
     */
    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10, 10, 0);
    }

    /** The editor with just the buttons that the compare gesture turns on and off. */
    private static PhotoEditorActivity editor(Context context) {
        // The activity is only built, with no setup(), so no layout is inflated; the buttons and
        // the URI list are set by hand.
        PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class).get();
        activity.undoButton = new ImageButton(context);
        activity.redoButton = new ImageButton(context);
        activity.applyButton = new AppCompatImageView(context);
        activity.imageUris = new ArrayList<>();
        return activity;
    }

    @Test
    public void releasingCompareKeepsTheCellsEditsAndFlip() {
        Context context = RuntimeEnvironment.getApplication();
        PhotoEditorActivity activity = editor(context);

        CollageLayer collage = new CollageLayer(context, new ProjectSerializer(context, null));
        Uri first = Uri.parse("file:///first.png");
        collage.uris.add(first);
        collage.uris.add(Uri.parse("file:///second.png"));
        // The loader is given the count 2, matching the two URIs added above, and the first shape
        // it returns is applied.
        collage.setShape(new CollageLoader(new CollageViewModel((Application) context), 2).call().valueAt(0));
        RectF canvas = new RectF(0, 0, 400, 400);
        // The 400×400 bounds lay out the cells, so elements holds the cell views.
        collage.applyBounds(canvas, new RectF(canvas), new RectF(canvas), true);
        ImageLayer cell = collage.elements.get(0);
        // the cell's history: its picture as loaded, then as edited, each shown in the cell in turn
        BinderFactory cache = new BinderFactory();
        // The history is keyed by the first URI. Each add followed by bind shows that entry in the
        // cell: first the original, then the edited picture, which stays on screen.
        Binder2 history = cache.getBinder(first);
        Adjustment original = cache.createAdjustment(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), first, null);
        history.add(original);
        history.bind(cell);
        Adjustment edited = cache.createAdjustment(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), first, null);
        history.add(edited);
        history.bind(cell);
        collage.selected = cell;
        // The flip is set through the collage for its selected cell. The angle and zoom are then
        // set on the cell directly.
        collage.setFlipMode(FlipMode.HORIZONTAL);
        cell.degree = 30f;
        cell.scaleX = cell.scaleY = 1.5f;
        activity.collageLayer = collage;

        EditorTouchListener compare = new EditorTouchListener(activity);
        View button = new View(context);
        compare.onTouch(button, touch(MotionEvent.ACTION_DOWN));
        assertNotNull(cell.bitmap);
        // While pressed, the cell shows the history's original bitmap with flipX 1 and an angle of
        // 0, so none of the cell's own transform is applied.
        assertSame(original.bitmap, cell.bitmap);
        assertEquals(1f, cell.flipX, 0f);
        assertEquals(0f, cell.degree, 0f);

        compare.onTouch(button, touch(MotionEvent.ACTION_UP));
        // Releasing brings back the edited bitmap and restores the flip as flipX −1, with
        // anchorMode set to horizontal. The 30° turn and the 1.5 zoom also come back.
        assertSame(edited.bitmap, cell.bitmap);
        assertEquals(-1f, cell.flipX, 0f);
        assertEquals(FlipMode.HORIZONTAL, cell.anchorMode);
        assertEquals(30f, cell.degree, 0f);
        assertEquals(1.5f, cell.scaleX, 0f);
    }

    @Test
    public void cancelledCompareLetsTheEditorWorkAgain() {
        Context context = RuntimeEnvironment.getApplication();
        PhotoEditorActivity activity = editor(context);
        EditorTouchListener compare = new EditorTouchListener(activity);
        View button = new View(context);
        compare.onTouch(button, touch(MotionEvent.ACTION_DOWN));
        // a parent takes the gesture over: no release comes
        compare.onTouch(button, touch(MotionEvent.ACTION_CANCEL));
        assertFalse(activity.isBusy);
    }
}
