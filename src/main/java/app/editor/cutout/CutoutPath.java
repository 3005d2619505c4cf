package app.editor.cutout;

import android.graphics.Path;

/** A path of the cut-out tools (brush, eraser, shape), tagged with the data it belongs to. */
public class CutoutPath extends Path {
    public String tag;

    public CutoutPath(String tag) {
        this.tag = tag;
    }
}
