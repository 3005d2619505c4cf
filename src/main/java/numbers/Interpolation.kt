package numbers

/** Linear interpolation of the canvas panel's scale bar. */
object Interpolation {
    /**
     * The value [fraction] of the way from [start] to [end]; [fallback] when the fraction is not a
     * number (a bar with no length).
     */
    @JvmStatic
    fun interpolate(end: Float, start: Float, fraction: Float, fallback: Float): Float =
        if (fraction.isNaN()) fallback else start + (end - start) * fraction
}
