/*
 * Checks that CollageLoader, called directly for two-photo layouts, builds pages whose shapes and
 * layout line are linked. The first page is expected to hold two shapes and one line. The side at
 * index 1 of the first shape must point to that line, and the line must list the side among its
 * linked ids.
 */
package collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.collection.SparseArrayCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import layout.BitmapShape;
import layout.Handle;
import layout.LayoutPage;

@RunWith(RobolectricTestRunner.class)
public class CollageLoaderTest {

    /** The two-photo grids come from the asset through AppUtils.parseShape; an inner side follows its layout line. */
    @Test
    public void twoPhotoLayoutsHaveLinkedInnerSides() {
        CollageViewModel model = new CollageViewModel((Application) RuntimeEnvironment.getApplication());
        // call runs on the test thread, and 2 is the photo count whose layouts are loaded.
        SparseArrayCompat<LayoutPage> pages = new CollageLoader(model, 2).call();
        assertTrue(pages.size() > 0);
        LayoutPage page = pages.valueAt(0);
        assertEquals(1, page.type);
        assertEquals("2", page.countLabel);
        assertEquals(2, page.shapes.size());
        assertEquals(1, page.lines.size());
        Handle line = (Handle) page.lines.get(0);
        Handle side = ((BitmapShape) page.shapes.get(0)).items.valueAt(1);
        assertEquals(1, side.info.type);
        assertEquals(line.id, side.info.id);
        assertTrue(line.linkedIds.contains(side.id));
    }
}
