/*
 * Gives the current crop filter parameter and takes a boolean crop state.
 */
package app.editor;

import com.fenvaro.photos.imagefilters.CropFilter;

public interface CropState {

    CropFilter.Parameter getCurrentParameter();

    void setCropState(boolean b);
}
