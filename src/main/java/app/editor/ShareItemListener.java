package app.editor;

/**
 * The save screen as the editor holds it while an image is being written (SaveFragment).
 */
public interface ShareItemListener {
}
