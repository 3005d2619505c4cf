package app.editor;

/**
 * A slider panel's value, handed to the tool that it drives.
 */
public interface ValueListener {
    void onValueChanged(int progress, boolean state);
}
