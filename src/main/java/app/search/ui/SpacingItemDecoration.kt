/*
 * Adds horizontal gaps around list items. Every item gets 14dp on its trailing side, and the first
 * adapter item also gets 13dp on its leading side. Left and right are swapped for right-to-left
 * layouts.
 */
package app.search.ui

import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import device.DeviceChecker

class SpacingItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val p = (view.layoutParams as RecyclerView.LayoutParams)
        p.viewLayoutPosition
        // Resetting first means only the sides set below get a gap.
        outRect.set(0, 0, 0, 0)
        // dp values become pixels through the display density. At density 2.0, 13dp is 26px and
        // 14dp is 28px, and toInt drops any fraction.
        if (parent.getChildAdapterPosition(view) == 0) {
            if (DeviceChecker.isRtl(view.context)) {
                val dp = 13f
                val context = view.context
                outRect.right = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()).toInt()
            } else {
                val dp = 13f
                val context2 = view.getContext()
                outRect.left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context2.getResources().getDisplayMetrics()).toInt()
            }
        }
        // This runs for every item, including the first. In a left-to-right layout the first item
        // ends up with 13dp on the left and 14dp on the right.
        if (DeviceChecker.isRtl(view.getContext())) {
            val dp = 14f
            val context3 = view.getContext()
            outRect.left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context3.getResources().getDisplayMetrics()).toInt()
        } else {
            val dp = 14f
            val context4 = view.getContext()
            outRect.right = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context4.getResources().getDisplayMetrics()).toInt()
        }
    }
}
