package app.editor;

/**
 * The category row's panel toggles: each call shows the matching floating panel, or closes it when
 * it is already shown.
 */
public interface EditorCategoryListener {
    void openBorder();

    void openFreeLayout();

    void openLayout();

    void openPoster(boolean isExit);

    void openAspectRatio();

    void openSplicing(boolean isExit);
}
