package app.animation

import android.view.animation.Interpolator
import androidx.recyclerview.widget.RecyclerView
import jp.wasabeef.recyclerview.animators.BaseItemAnimator

/**
 * Added items slide down from one item-height above and fade in. Removed items slide up by their
 * own height and fade out.
 */
class SlideTopAnimator(interpolator: Interpolator) : BaseItemAnimator() {
    init {
        this.interpolator = interpolator
    }

    override fun animateAddImpl(holder: RecyclerView.ViewHolder) {
        holder.itemView.animate().apply {
            translationY(0F)
            alpha(1F)
            setDuration(addDuration)
            interpolator = this@SlideTopAnimator.interpolator
            setListener(DefaultAddAnimatorListener(holder))
            // The add is staggered by a quarter of addDuration per unit of the adapter position,
            // and abs keeps the delay non-negative. For example, addDuration 120 and position 3
            // gives a 90 ms delay.
            startDelay = Math.abs(holder.adapterPosition * addDuration / 4)
        }.start()
    }

    override fun animateRemoveImpl(holder: RecyclerView.ViewHolder) {
        holder.itemView.animate().apply {
            translationY(-holder.itemView.height.toFloat())
            alpha(0F)
            setDuration(removeDuration)
            interpolator = this@SlideTopAnimator.interpolator
            setListener(DefaultRemoveAnimatorListener(holder))
            // Same quarter-step stagger as adds, keyed on the old position and removeDuration.
            startDelay = Math.abs(holder.oldPosition * removeDuration / 4)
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
