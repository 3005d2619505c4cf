package app.editor;

import com.fenvaro.photos.imagefilters.CropFilter;

/** Told by the crop controller when the user changed the crop window (the single-image layer). */
public interface CropCallback {
    void onCropParamsChanged(CropFilter.Parameter parameter);
}
