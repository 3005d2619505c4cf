package widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.fenvaro.photos.gallery.common.widget.DismissFrameLayout

/** Ends DismissFrameLayout's spring-back: once the picture is back in place, the drag is cancelled. */
class DismissAnimatorListener(private val layout: DismissFrameLayout) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        layout.dismissListener?.onCancel()
    }
}
