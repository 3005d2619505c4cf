/*
 * Gives every row of the time list left and right margins and a bottom gap, plus a top gap above
 * the first row only, all converted from dp to pixels for the screen density.
 */
package app.time

import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TimeExpandSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val lp = view.layoutParams as RecyclerView.LayoutParams
        lp.viewLayoutPosition
        // Cleared first so that only the sides set below are non-zero.
        outRect.set(0, 0, 0, 0)
        // Removed or not-yet-bound views report NO_POSITION (-1), so they never get the top gap.
        val position = parent.getChildAdapterPosition(view)
        // 11dp vertical spacing (top only for the first item), 26dp horizontal spacing
        if (position == 0) {
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP; at density 2.0, 11dp gives 22px and 26dp
            // gives 52px, truncated by toInt. Because only row 0 gets a top gap, neighbouring rows
            // are separated by one 11dp bottom gap, not two.
            outRect.top =
                TypedValue.applyDimension(1, 11f, view.context.resources.displayMetrics)
                    .toInt()
        }
        outRect.bottom =
            TypedValue.applyDimension(1, 11f, view.context.resources.displayMetrics).toInt()
        outRect.left =
            TypedValue.applyDimension(1, 26f, view.context.resources.displayMetrics).toInt()
        outRect.right =
            TypedValue.applyDimension(1, 26f, view.context.resources.displayMetrics).toInt()
    }
}
