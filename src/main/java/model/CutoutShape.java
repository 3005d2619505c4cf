package model;

import android.graphics.Path;

/** One shape of the cut-out screen's shape list: its outline and its icon. */
public class CutoutShape {
    public Path path;
    public int iconResId;
}
