/*
 * Each frame writes the animated value into the shared layout params and assigns them back to the
 * view, which makes it lay out again. The animator must produce Int values, and the view must be
 * an AppCompatImageView, or the casts throw.
 */
package app.ui.widgets

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView

// type 0 animates the width, any other type the top margin
class MarginAnimator(
    private val params: ViewGroup.MarginLayoutParams,
    private val view: View?,
    private val type: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (type) {
            0 -> {
                // Only the width changes in this branch; the height and the margins keep whatever
                // values the params already hold.
                params.width = animation.animatedValue as Int
                (view as AppCompatImageView).layoutParams = params
            }

            else -> {
                params.topMargin = animation.animatedValue as Int
                (view as AppCompatImageView).layoutParams = params
            }
        }
    }
}
