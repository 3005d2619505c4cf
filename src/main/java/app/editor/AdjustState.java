package app.editor;

import app.editor.model.FilterItem;

import com.fenvaro.photos.imagefilters.DualExposureFilter;

/**
 * The dual-exposure panel's calls into the dual-exposure layer: touch on or off, the second
 * image's strength, and its blend mode.
 */
public interface AdjustState {
    void setBusy(boolean enabled);

    void setStrength(int alpha);

    void applyFilterItem(FilterItem item, DualExposureFilter.Params params);
}
