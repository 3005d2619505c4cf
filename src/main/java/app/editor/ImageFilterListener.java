package app.editor;

import com.fenvaro.photos.imagefilters.ImageFilterFocus;
import com.fenvaro.photos.imagefilters.ImageFilterBlurry;

/**
 * The focus and skin panels' calls into the single-image tool: focus shapes, hand-painted blur
 * strokes with undo and redo, the brush size, and the touch mode that painting needs.
 */
public interface ImageFilterListener {
    void applyFocus(ImageFilterFocus.Params params);

    void cancel();

    void setPaintMode(boolean enabled);

    void applyBlurry(ImageFilterBlurry.Params params, int progress, boolean clearStrokes);

    int undo();

    int redo();

    void save(boolean apply);

    void setSmoothValue(int progress, int index);

    void setPaintSize(float brushSize);
}
