package model;

import android.graphics.Path;

/** One shape of a cut-out shape list: its outline, its icon and the path data it was parsed from (name). */
public class CutoutShape {
    public Path path;
    public int iconResId;
    public String name;
}
