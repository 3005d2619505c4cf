package app.common;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a fixed gap between a list's items: after each item of a one-row list (spanCount -1), or
 * around the cells of a grid with spanCount columns.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;
    public final int spanCount;

    public ItemSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (spanCount <= 0) {
            outRect.set(position == 0 ? spacing : 0, 0, spacing, 0);
        } else {
            int column = position % spanCount;
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            outRect.top = position < spanCount ? spacing : 0;
            outRect.bottom = spacing;
        }
    }
}
