/*
 * Checks GridSpacingDecoration's offsets in a real RecyclerView. offsets lays out one row of three
 * 100-pixel cells in a 900 by 900 list with a three-column GridLayoutManager and asks the
 * decoration for each cell's offsets. The left-to-right test expects no gap at the outer edges,
 * equal inner gaps and equal top and bottom. The right-to-left test, under an Arabic RTL
 * qualifier, expects the same with left and right swapped.
 */
package app.ui.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The grid gaps: equal inner gaps, none at the outer edges, mirrored in right-to-left locales. */
@RunWith(RobolectricTestRunner.class)
public class GridSpacingDecorationTest {
    /**
     * Any platform dimension serves as a spacing resource here, and the same id is passed for all
     * three spacings.
     */
    private static final int SPACING_ID = android.R.dimen.app_icon_size;

    /** Lays out one row of three cells and returns each cell's offsets. */
    private Rect[] offsets() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 3));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View cell = new FrameLayout(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // The decoration is not added to the list; getItemOffsets is called on it directly after
        // layout, once the cells have adapter positions.
        GridSpacingDecoration decoration = new GridSpacingDecoration(activity, SPACING_ID, SPACING_ID, SPACING_ID);
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        // measure and layout are called by hand because the list has no window; they create the
        // three cell views that findViewByPosition returns.
        list.layout(0, 0, 900, 900);
        Rect[] result = new Rect[3];
        for (int i = 0; i < 3; i++) {
            View cell = list.getLayoutManager().findViewByPosition(i);
            result[i] = new Rect();
            decoration.getItemOffsets(result[i], cell, list, new RecyclerView.State());
        }
        return result;
    }

    @Test
    public void leftToRightKeepsTheOuterEdgesFree() {
        Rect[] rects = offsets();
        // An inner gap is the sum of the two facing offsets, so the checks hold for any split of
        // the gap between neighbours; only the sums are compared.
        int spacing = rects[0].right + rects[1].left;
        assertEquals(0, rects[0].left);
        assertEquals(0, rects[2].right);
        assertEquals(spacing, rects[1].right + rects[2].left);
        // Only cell 0's vertical offsets are compared, expecting top equal to bottom.
        assertEquals(rects[0].top, rects[0].bottom);
    }

    @Test
    @Config(qualifiers = "ar-ldrtl")
    public void rightToLeftMirrorsTheOffsets() {
        Rect[] rects = offsets();
        int spacing = rects[0].left + rects[1].right;
        assertEquals(0, rects[0].right);
        assertEquals(0, rects[2].left);
        assertEquals(spacing, rects[1].left + rects[2].right);
    }
}
