package animation

import android.view.animation.Interpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

object Interpolators {
    /** The standard ease for views moving on screen: quick start, gentle stop. */
    @JvmField
    val DEFAULT_INTERPOLATOR: Interpolator = FastOutSlowInInterpolator()
}
