package app.editor;

import com.fenvaro.photos.imagefilters.ImageFilterBlurry;

/**
 * Blur strength and blur type are set independently.
 */
public interface BlurController {

    void setBlurLevel(int level);

    void setBlurType(ImageFilterBlurry.BlurType blurType);

}
