package app.dialog2

import android.animation.ValueAnimator
import com.fenvaro.photos.gallery.common.widget.DismissFrameLayout
import com.fenvaro.videoeditor.widget.view.BubbleSeekBar

/**
 * One update listener shared by three target kinds (ExoPlayer's time bar animates itself). Each
 * constructor fixes type, and onAnimationUpdate casts target back by that type.
 */
class SwitchAnimatorListener : ValueAnimator.AnimatorUpdateListener {

    private val type: Int
    private val target: Any

    // Constructor for SelectFragment
    constructor(target: SelectFragment) {
        this.type = 0
        this.target = target
    }

    // Constructor for DismissFrameLayout
    constructor(target: DismissFrameLayout) {
        this.type = 1
        this.target = target
    }

    // Constructor for BubbleSeekBar
    constructor(target: BubbleSeekBar) {
        this.type = 2
        this.target = target
    }

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        // The else branch only ever sees type 2, the last one the constructors set.
        when (type) {
            0 -> { // SelectFragment
                val f = target as SelectFragment
                val floatValue = valueAnimator.animatedValue as Float
                f.popupCard.setAlpha(floatValue)
            }
            1 -> { // DismissFrameLayout
                val k = target as DismissFrameLayout
                val floatValue = valueAnimator.animatedValue as Float
                k.dismissListener?.onDrag(floatValue)
            }
            else -> { // BubbleSeekBar
                val b = target as BubbleSeekBar
                // The bubble animator must produce an IntArray of at least two values, x then y.
                // Every other target expects a Float.
                val values = valueAnimator.animatedValue as IntArray
                b.bubbleX = values[0]
                b.bubbleY = values[1]
                b.popupWindow.update(values[0], values[1], b.bubbleSize, b.bubbleSize)
            }
        }
    }
}
