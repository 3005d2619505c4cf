package poster;

import android.graphics.RectF;

/** Where a poster text was last drawn on screen, for taps on it. */
public class TextHitRegion {
    public PosterText text;
    public RectF rect;
}
