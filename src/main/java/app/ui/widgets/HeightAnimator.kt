/*
 * Writes each animated Int into the height of the shared layout params and assigns them back, so
 * the view lays out again on every frame. The view must be an AppCompatImageView, or the cast
 * throws.
 */
package app.ui.widgets

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView

class HeightAnimator(
    private val params: ViewGroup.MarginLayoutParams,
    private val view: View?
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The cast needs an Int value, so the animator has to produce Ints, as ValueAnimator.ofInt
        // does.
        params.height = animation.animatedValue as Int
        (view as AppCompatImageView).layoutParams = params
    }
}
