package app.editor.model;

/**
 * The free-collage background as the background panel found it when it opened: cancel puts it
 * back (blur radius, picture path, custom picture, colour mode, list and colour positions, colour).
 */
public class FreeBackgroundState {
    public int radius;
    public String path;
    public boolean customImage;
    public boolean showColor;
    public int position;
    public int colorPosition;
    public int color;
}
