package app.editor;

/**
 * The free-layout state that LayoutsFragment reads its layout pages from.
 */
public interface EditorState {
}
