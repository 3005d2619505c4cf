package app.dialog2

import android.animation.ValueAnimator
import com.fenvaro.photos.gallery.common.widget.DismissFrameLayout
import com.fenvaro.videoeditor.widget.view.BubbleSeekBar
import com.google.android.exoplayer2.ui.DefaultTimeBar

/**
 * One update listener shared by four target kinds. Each constructor fixes type, and
 * onAnimationUpdate casts target back by that type, so the two always match.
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

    // Constructor for DefaultTimeBar
    constructor(target: DefaultTimeBar) {
        this.type = 3
        this.target = target
    }

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        // The else branch only ever sees type 3, since the constructors set type to 0 through 3
        // only.
        when (type) {
            0 -> { // SelectFragment
                val f = target as SelectFragment
                val floatValue = valueAnimator.animatedValue as Float
                f.mPopupCard.setAlpha(floatValue)
            }
            1 -> { // DismissFrameLayout
                val k = target as DismissFrameLayout
                val floatValue = valueAnimator.animatedValue as Float
                k.dismissListener?.onDrag(floatValue)
            }
            2 -> { // BubbleSeekBar
                val b = target as BubbleSeekBar
                // The bubble animator must produce an IntArray of at least two values, x then y.
                // Every other target expects a Float.
                val values = valueAnimator.animatedValue as IntArray
                b.bubbleX = values[0]
                b.bubbleY = values[1]
                b.popupWindow.update(values[0], values[1], b.bubbleSize, b.bubbleSize)
            }
            else -> { // DefaultTimeBar
                val d = target as DefaultTimeBar
                app.util.U = valueAnimator.animatedValue as Float
                d.invalidate(d.a)
            }
        }
    }
}
