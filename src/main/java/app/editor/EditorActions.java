package app.editor;

import android.graphics.Path;

import com.fenvaro.photos.imagefilters.ImageFilterCutout;

/**
 * The cutout panel's calls into the cutout layer: the tool and panel modes, brush size, background
 * progress, the shape to cut and the preview.
 */
public interface EditorActions {
    void setCutoutMode(int mode, int operate);

    void setBackgroundProgress(int progress);

    void setPanelMode(int mode);

    void setCutoutSize(int size, boolean show);

    void setPreview(ImageFilterCutout.Params params, boolean previewing);

    void setShapePath(Path path, int index, String name);
}
