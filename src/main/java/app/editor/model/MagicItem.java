package app.editor.model;

import android.graphics.drawable.Drawable;

/**
 * A magic brush of the brush panel: its icon, the pictures it stamps along a stroke (none for the
 * stroke-style brushes) and its category, which picks the panel's controls.
 */
public class MagicItem {
    public int iconRes;
    public Drawable[] drawables;
    public int category;
}
