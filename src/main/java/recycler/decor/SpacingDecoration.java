/*
 * Item decoration that gives every item half the spacing on each side, so neighbours add up to the
 * full spacing, and raises the outer sides to the full spacing. Orientation and span count are
 * read from the layout manager on the first call and cached; span size and span index are looked
 * up for each item. Two helpers decide whether an item is in the first or the last span group by
 * summing span sizes from the start of the list or up to its end.
 */
package recycler.decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * Integer half: spacing 15 gives 7 on each inner side, so inner gaps come to 14.
     */
    public final int halfSpacing;
    /**
     * -1 means not resolved yet; once set, neither this field nor spanCount is read from the
     * layout manager again.
     */
    public int orientation = -1;
    public final int spacing;
    public int spanCount = -1;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
        this.halfSpacing = spacing / 2;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        int layoutSpanCount;
        int layoutOrientation;
        boolean setTop = true;
        ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // Cleared first so that every early return below leaves zero offsets.
        rect.set(0, 0, 0, 0);
        if (this.orientation == -1) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                layoutOrientation = ((LinearLayoutManager) layoutManager).getOrientation();
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutOrientation = ((GridLayoutManager) layoutManager).getOrientation();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutOrientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            } else {
                layoutOrientation = 1;
            }
            this.orientation = layoutOrientation;
        }
        if (this.spanCount == -1) {
            RecyclerView.LayoutManager layoutManager2 = recyclerView.getLayoutManager();
            if (layoutManager2 instanceof GridLayoutManager) {
                layoutSpanCount = ((GridLayoutManager) layoutManager2).getSpanCount();
            } else if (layoutManager2 instanceof StaggeredGridLayoutManager) {
                layoutSpanCount = ((StaggeredGridLayoutManager) layoutManager2).getSpanCount();
            } else if (layoutManager2 instanceof LinearLayoutManager) {
                layoutSpanCount = 1;
            } else {
                // Layout managers of other types give -1, which makes the method return below with
                // zero offsets.
                layoutSpanCount = -1;
            }
            this.spanCount = layoutSpanCount;
        }
        int itemCount = recyclerView.getLayoutManager().getItemCount();
        int position = recyclerView.getChildAdapterPosition(view);
        int spanSize = getSpanSize(recyclerView, position);
        RecyclerView.LayoutManager layoutManager3 = recyclerView.getLayoutManager();
        int spanIndex = -1;
        if (layoutManager3 instanceof GridLayoutManager) {
            spanIndex = ((GridLayoutManager) layoutManager3).getSpanSizeLookup().getSpanIndex(position, this.spanCount);
        } else if (layoutManager3 instanceof StaggeredGridLayoutManager) {
            // For staggered grids the index is derived as position modulo span count: position 7
            // with 3 spans gives 1.
            spanIndex = position % this.spanCount;
        } else if (layoutManager3 instanceof LinearLayoutManager) {
            spanIndex = 0;
        }
        int spans = this.spanCount;
        if (spans < 1) {
            return;
        }
        int half = this.halfSpacing;
        rect.top = half;
        rect.bottom = half;
        rect.left = half;
        rect.right = half;
        boolean isFirstInRow = isFirstInRow(position < spans, recyclerView, position);
        // Vertical: full top only for position 0 or an item in the first row. Horizontal: full top
        // only for span index 0.
        if (this.orientation != 1 ? spanIndex != 0 : position != 0 && !isFirstInRow) {
            setTop = false;
        }
        if (setTop) {
            rect.top = this.spacing;
        }
        // Vertical: full left for span index 0. Horizontal: full left for position 0 or an item in
        // the first span group.
        if (this.orientation != 1 ? position == 0 || isFirstInRow : spanIndex == 0) {
            rect.left = this.spacing;
        }
        // Vertical: full right when the item ends at the last span, as an item at span index 1
        // with size 2 in 3 spans does.
        if (this.orientation == 1 ? spanIndex + spanSize == this.spanCount : isLastInRow(position >= itemCount - this.spanCount, recyclerView, itemCount, position, spanIndex)) {
            rect.right = this.spacing;
        }
        // Vertical: full bottom when isLastInRow holds. Horizontal: full bottom when the item ends
        // at the last span.
        if (this.orientation == 1 ? isLastInRow(position >= itemCount - this.spanCount, recyclerView, itemCount, position, spanIndex) : spanIndex + spanSize == this.spanCount) {
            rect.bottom = this.spacing;
        }
    }

    public int getSpanSize(RecyclerView recyclerView, int position) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanSizeLookup().getSpanSize(position);
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return 1;
        }
        if (layoutManager instanceof LinearLayoutManager) {
            return 1;
        }
        return -1;
    }

    /**
     * Sums the span sizes of positions 0 through position. With 3 spans and sizes 1, 1, 2,
     * position 2 totals 4, so it is not in the first row even though its position is below 3.
     */
    public boolean isFirstInRow(boolean inFirstSpans, RecyclerView recyclerView, int position) {
        int totalSpan = 0;
        if (inFirstSpans) {
            while (position >= 0) {
                totalSpan += getSpanSize(recyclerView, position);
                position--;
            }
        }
        if (inFirstSpans && totalSpan <= this.spanCount) {
            return true;
        }
        return false;
    }

    /**
     * Sums the span sizes from position to the end and requires them to fit after spanIndex. With
     * 10 items of size 1 in 3 spans, position 9 at index 0 sums 1 and is last. Position 8 at index
     * 2 sums 2 against a limit of 1 and is not.
     */
    public boolean isLastInRow(boolean inLastSpans, RecyclerView recyclerView, int itemCount, int position, int spanIndex) {
        int totalSpan = 0;
        if (inLastSpans) {
            while (position < itemCount) {
                totalSpan += getSpanSize(recyclerView, position);
                position++;
            }
        }
        if (inLastSpans && totalSpan <= this.spanCount - spanIndex) {
            return true;
        }
        return false;
    }
}
