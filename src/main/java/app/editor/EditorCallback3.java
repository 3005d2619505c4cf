package app.editor;

/**
 * The background panel's two ways out: confirm keeps the background as it now stands, cancel puts
 * back the one kept last.
 */
public interface EditorCallback3 {
    void onCancel();

    void onConfirm();
}
