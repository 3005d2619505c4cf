/*
 * Told which position was picked, together with a crop ratio.
 */
package app.editor;

import com.fenvaro.photos.imageprocs.CropRatio;

public interface ImageSelectListener {

    void onImageSelected(int position, CropRatio ratio);
}
