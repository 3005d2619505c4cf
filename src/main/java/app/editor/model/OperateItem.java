package app.editor.model;

/** One operation of a cell's operate strip (replace, swap, flip, rotate, zoom). */
public class OperateItem {
    public int labelResId;
    public int iconResId;
    /** Zoom in and zoom out repeat while held. */
    public boolean isZoom;
}
