package app.dialog2

import android.animation.ValueAnimator
import android.view.View

// Slides the popup card and marks when the slide animation has reached its end position
class PopupSlideListener(
    private val fragment: SelectFragment,
    private val translationValue: Int,
    private val showListener: Boolean
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val currentY = (valueAnimator.animatedValue as Float)
        // The flag is cleared on every frame and set again only at the end position, so it reads
        // true only after the slide finishes.
        fragment.clickable = false
        fragment.popupCard.translationY = currentY

        // For example, a translationValue of 300 gives a hidden position of -300f.
        val hiddenY = -translationValue.toFloat()

        if (currentY == hiddenY) {
            if (showListener) {
                fragment.popupCard.visibility = View.VISIBLE
            } else {
                fragment.popupCard.visibility = View.GONE
            }
        }

        // Showing ends at 0f and hiding ends at hiddenY. Both are exact float comparisons.
        if ((showListener && currentY == 0f) || (!showListener && currentY == hiddenY)) {
            fragment.clickable = true
        }
    }
}
