/*
 * Spaces the items of a GridLayoutManager list. It splits the horizontal spacing between the
 * columns so that every gap between neighbours equals spacing and the outer edges get none. The
 * first row gets top spacing, and every item gets bottom spacing. For right-to-left layouts the
 * offsets are mirrored. The sizes and the direction are read once, when the decoration is created.
 */
package app.ui.widgets

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import device.DeviceChecker

class GridSpacingDecoration(
    context: Context,
    spacingId: Int,
    topSpacingId: Int,
    bottomSpacingId: Int
) : RecyclerView.ItemDecoration() {
    var spacing = 0
    var topSpacing: Int
    var bottomSpacing = 0

    var rtl = false

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        // Both casts throw if the list does not use a GridLayoutManager.
        val params = view.layoutParams as GridLayoutManager.LayoutParams
        val layoutManager = parent.layoutManager as GridLayoutManager
        val spanSize = params.spanSize
        val spanIndex = params.spanIndex
        val spanCount = layoutManager.spanCount
        val position = parent.getChildAdapterPosition(view)

        // full-span items get no offsets
        if (spanSize != layoutManager.spanCount) {

            if (rtl) {
                outRect.right = spanIndex * spacing / spanCount
                outRect.left = spacing - (spanIndex + 1) * spacing / spanCount
            } else {
                // With spacing 30 and 3 columns, the (left, right) offsets are (0, 20), (10, 10)
                // and (20, 0). Each gap between neighbours is therefore 20+10=30, and both outer
                // edges are 0.
                outRect.left = spanIndex * spacing / spanCount
                outRect.right = spacing - (spanIndex + 1) * spacing / spanCount
            }

            // Adapter positions below the span count are treated as the first row.
            if (position < spanCount) {
                outRect.top = topSpacing
            }

            outRect.bottom = bottomSpacing
        }
    }

    init {
        spacing = context.resources.getDimensionPixelSize(spacingId)
        topSpacing = context.resources.getDimensionPixelSize(topSpacingId)
        bottomSpacing = context.resources.getDimensionPixelSize(bottomSpacingId)
        rtl = DeviceChecker.isRtl(context)
    }
}
