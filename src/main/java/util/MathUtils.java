package util;

/** Small placement sums of the editor's shapes and sliders. */
public final class MathUtils {
    private MathUtils() {
    }

    /**
     * Start of a span of length extent * scale / divisor centred on center: with divisor 2 the
     * scaled extent is centred on center.
     */
    public static float centerOffset(float extent, float scale, float divisor, float center) {
        return center - extent * scale / divisor;
    }

    /**
     * Offset that centres a length extent * scale within view, times factor (0.5 centres it):
     * (view - extent * scale) * factor.
     */
    public static float fitOffset(float extent, float scale, float view, float factor) {
        return (view - extent * scale) * factor;
    }

    /** value scaled by multiplier / divisor, no larger than max. */
    public static float mapValue(float value, float multiplier, float divisor, float max) {
        return Math.min(value * multiplier / divisor, max);
    }

    /** base plus the span from start to end times fraction: a slider's fraction of the way along that span. */
    public static float interpolate(float end, float start, float fraction, float base) {
        return base + (end - start) * fraction;
    }
}
