package listener

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * Turns an app bar's collapse into a value that runs from [startValue] (expanded) to [endValue]
 * (collapsed), for a size, margin or padding that follows the bar.
 */
abstract class AppBarValueListener(private val startValue: Int, private val endValue: Int) :
    AppBarLayout.OnOffsetChangedListener {

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val range = appBarLayout.totalScrollRange
        val fraction = if (range == 0) 0f else abs(verticalOffset).toFloat() / range
        onValueChanged(startValue + (endValue - startValue) * fraction)
    }

    abstract fun onValueChanged(value: Float)
}
