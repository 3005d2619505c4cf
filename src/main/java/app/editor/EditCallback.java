package app.editor;

/**
 * The brush panel's calls into the canvas layer being drawn on.
 */
public interface EditCallback {
    void applyBrush(int color, int shapeType, int strokeSize);

    void showTextInput(String text, int color, int shapeType, int strokeSize);

    void finishEditing();

    void onPressChanged(boolean pressed);

    void setScale(float scale, boolean reset);
}
