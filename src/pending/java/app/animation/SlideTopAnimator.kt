package app.animation

import android.view.animation.Interpolator
import androidx.recyclerview.widget.RecyclerView

/**
 * Added items slide down from one item-height above and fade in. Removed items slide up by their
 * own height and fade out.
 */
class SlideTopAnimator(private val interpolator: Interpolator) : BaseItemAnimator() {

    override fun animateAddImpl(holder: RecyclerView.ViewHolder) {
        holder.itemView.animate().apply {
            translationY(0F)
            alpha(1F)
            setDuration(addDuration)
            interpolator = this@SlideTopAnimator.interpolator
            setListener(AddAnimatorListener(holder))
            // The add is staggered by a quarter of addDuration per unit of holder.o(), and abs
            // keeps the delay non-negative. For example, addDuration 120 and o() of 3 gives a 90
            // ms delay.
            startDelay = Math.abs(holder.o() * addDuration / 4)
        }.start()
    }

    override fun animateRemoveImpl(holder: RecyclerView.ViewHolder) {
        holder.itemView.animate().apply {
            translationY(-holder.itemView.height.toFloat())
            alpha(0F)
            setDuration(removeDuration)
            interpolator = this@SlideTopAnimator.interpolator
            setListener(RemoveAnimatorListener(holder))
            // Same quarter-step stagger as adds, keyed on holder.d_4 and removeDuration.
            startDelay = Math.abs(holder.d_4 * removeDuration / 4)
        }.start()
    }

    override fun preAnimateAddImpl(holder: RecyclerView.ViewHolder) {
        holder.itemView.apply {
            // Sets the start state that animateAddImpl animates back to 0 and 1.
            translationY = -holder.itemView.height.toFloat()
            alpha = 0F
        }
    }
}
