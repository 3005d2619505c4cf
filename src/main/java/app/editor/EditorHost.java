package app.editor;

/**
 * The editor host as the tune, skin and splicing operate panels name it; the same host as
 * EditorCallback.
 */
public interface EditorHost extends EditorCallback {
}
