package app.editor;

/**
 * The collage-layout state that EditorLayoutFragment reads its layout pages from.
 */
public interface LayoutSelectListener {
}
