package app.editor;

import com.fenvaro.photos.imagefilters.ImageFilterBlurry;

/**
 * The blur panel: the stroke history position (which undo and redo arrows are on) and the
 * hand-painted blur's parameters.
 */
public interface BlurController {

    void setNavigationIndex(int index);

    void onFilterChanged(ImageFilterBlurry.Params blurFilter);

}
