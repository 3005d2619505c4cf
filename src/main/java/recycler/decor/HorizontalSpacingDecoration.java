package recycler.decor;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Pads a horizontal list: the first item starts {@link #offset} pixels in and the last one ends
 * as far from the end; items sit {@link #spacing} pixels apart. Built from a context alone, the
 * offset is half the screen width, so a timeline's start lies under the screen's centre.
 */
public class HorizontalSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int offset;
    public final int spacing;

    public HorizontalSpacingDecoration(Context context) {
        this.offset = context.getResources().getDisplayMetrics().widthPixels / 2;
        this.spacing = 0;
    }

    public HorizontalSpacingDecoration(Context context, @DimenRes int dimenRes) {
        this.spacing = context.getResources().getDimensionPixelOffset(dimenRes);
        this.offset = this.spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        int last = state.getItemCount() - 1;
        outRect.left = position == 0 ? offset : spacing;
        outRect.right = position == last ? offset : 0;
    }
}
