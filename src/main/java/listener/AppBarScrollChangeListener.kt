package listener

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * Raises the app bar over the page (its shadow) once it is fully collapsed, so that the content
 * scrolling under it stays apart from it; flat again as soon as it opens.
 */
open class AppBarScrollChangeListener : AppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val collapsed = appBarLayout.totalScrollRange > 0 &&
                abs(verticalOffset) >= appBarLayout.totalScrollRange
        appBarLayout.elevation = if (collapsed) {
            COLLAPSED_ELEVATION_DP * appBarLayout.resources.displayMetrics.density
        } else {
            0f
        }
    }

    companion object {
        private const val COLLAPSED_ELEVATION_DP = 4f
    }
}
