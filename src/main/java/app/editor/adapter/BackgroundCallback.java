package app.editor.adapter;

/**
 * The free collage's background panel: a colour, a background image, or the image's blur.
 */
public interface BackgroundCallback {
    void onBackgroundChanged(int color, int colorIndex);

    void onPathChanged(String path, int position);

    void onBlurChanged(int radius);
}
