package app.dialog2

import android.animation.ValueAnimator
import android.view.View

// Fades the popup mask in or out
class PopupMaskFadeListener(
    private val fragment: SelectFragment,
    private val showListener: Boolean
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val currentV = (valueAnimator.animatedValue as Float)
        fragment.popupMask.setAlpha(currentV)

        // Visibility changes only on a frame where alpha is exactly 0f. That frame makes the mask
        // visible when showing and gone when hiding.
        if (currentV == 0f) {
            if (showListener) {
                fragment.popupMask.visibility = View.VISIBLE
            } else {
                fragment.popupMask.visibility = View.GONE
            }
        }
    }
}
