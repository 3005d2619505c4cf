package app.util

import kotlin.math.atan2
import kotlin.math.hypot

/** Pinch and rotate gestures around a centre, from the down point to the current point. */
object AngleUtils {
    /** How much farther from the centre the current point is than the down point (1 = same). */
    @JvmStatic
    fun calculateScale(centerX: Float, centerY: Float, downX: Float, downY: Float, x: Float, y: Float): Float {
        val start = hypot(downX - centerX, downY - centerY)
        if (start == 0f) return 1f
        return hypot(x - centerX, y - centerY) / start
    }

    /** The angle in degrees, clockwise on screen, from the down point to the current point. */
    @JvmStatic
    fun calculateRotation(centerX: Float, centerY: Float, downX: Float, downY: Float, x: Float, y: Float): Float {
        val start = atan2((downY - centerY).toDouble(), (downX - centerX).toDouble())
        val now = atan2((y - centerY).toDouble(), (x - centerX).toDouble())
        return Math.toDegrees(now - start).toFloat()
    }
}
