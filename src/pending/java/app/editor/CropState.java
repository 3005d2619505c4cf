package app.editor;

import com.fenvaro.photos.imagefilters.FilterParameters;

/**
 * Exposes the current filter parameter and a boolean crop-state switch.
 */
public interface CropState {

    FilterParameters.Parameter getCurrentParameter();

    void setCropState(boolean b);
}
