package app.editor.cutout;

import android.graphics.Path;

/** A path of the cut-out tools (brush, eraser, shape), named after the data it belongs to. */
public class CutoutPath extends Path {
    public final String name;

    public CutoutPath(String name) {
        this.name = name;
    }
}
