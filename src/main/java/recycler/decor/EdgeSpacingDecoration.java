/*
 * Item decoration that spaces RecyclerView items evenly across spans, rereading the span count and
 * orientation from the layout manager on every call. Vertical layouts divide the spacing between
 * columns so every gap has the same width. Other orientations add spacing on the right of each
 * item and on the left of the first span group.
 */
package recycler.decor;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    public boolean includeEdge = true;
    public final int spacing;
    /**
     * Refreshed on every getItemOffsets call. Layout managers that are neither grid nor linear
     * keep the last value, which starts at 1, and are treated as vertical.
     */
    public int spanCount;

    public EdgeSpacingDecoration(int spacing) {
        this.spacing = spacing;
        this.spanCount = 1;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        int layoutOrientation;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            this.spanCount = gridLayoutManager.getSpanCount();
            layoutOrientation = gridLayoutManager.getOrientation();
        } else if (layoutManager instanceof LinearLayoutManager) {
            this.spanCount = 1;
            layoutOrientation = ((LinearLayoutManager) layoutManager).getOrientation();
        } else {
            layoutOrientation = 1;
        }
        int position = recyclerView.getChildAdapterPosition(view);
        int spans = this.spanCount;
        // A view without an adapter position gives -1, and Java's remainder keeps the sign, so
        // column is -1 in that case.
        int column = position % spans;
        if (layoutOrientation == 1) {
            int space = this.spacing;
            // Spacing 30 over 3 columns gives left/right of 30/10, 20/20 and 10/30: every gap
            // between columns is 30, and each outer edge is 30.
            rect.left = space - ((column * space) / spans);
            rect.right = ((column + 1) * space) / spans;
            // Without edges, outer columns get no side spacing and rows after the first get top spacing.
            if (!this.includeEdge) {
                // Spacing 30 over 3 columns gives 0/20, 10/10 and 20/0, so inner gaps stay 30 and
                // the outer edges get none.
                rect.left = (column * space) / spans;
                rect.right = space - (((column + 1) * space) / spans);
                if (position >= spans) {
                    rect.top = space;
                }
                return;
            }
            rect.bottom = space;
            if (position >= spans) {
                return;
            }
            rect.top = space;
        } else {
            // Here column indexes the cross axis, so the split goes to top and bottom, and only
            // when edges are included.
            if (this.includeEdge) {
                int space = this.spacing;
                rect.top = space - ((column * space) / spans);
                rect.bottom = ((column + 1) * space) / spans;
            }
            int edge = rect.right = this.spacing;
            if (position >= spans) {
                return;
            }
            rect.left = edge;
        }
    }

    public EdgeSpacingDecoration(Context context, int dimenRes, boolean includeEdge) {
        this.spacing = context.getResources().getDimensionPixelOffset(dimenRes);
        this.spanCount = 1;
        this.includeEdge = includeEdge;
    }
}
