package stroke;

import android.graphics.Path;

/** One stroke painted on the single-image layer (the blur brush): its path and brush width. */
public class StrokePath {
    public final Path path;
    public final float width;

    public StrokePath(Path path, float width) {
        this.path = path;
        this.width = width;
    }
}
