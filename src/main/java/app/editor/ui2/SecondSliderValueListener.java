/*
 * Handles a CropFragment's y-stretch slider. Each progress change is stored on the fragment and,
 * when a crop state exists, pushed into the shared crop parameter, the controller view and the
 * image view.
 */
package app.editor.ui2;

import app.editor.CropCallback;
import app.editor.CropState;

import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.TextProgressView;
import com.fenvaro.photos.imagefilters.CropFilter;

import app.editor.layer.SingleImageView;

public class SecondSliderValueListener implements TextProgressView.OnSeekBarProgressClickListener {
    public final CropFragment host;

    public SecondSliderValueListener(final CropFragment host) {
        this.host = host;
    }

    @Override
    public void onStopTrackingTouch(final TextProgressView view, final int value) {
    }

    @Override
    public void onStartTrackingTouch(final TextProgressView view, final int value) {
    }

    @Override
    public void onProgressChanged(final TextProgressView view, final int value) {
        // Stored first, so the fragment keeps the value even when there is no callback or crop
        // state.
        this.host.yStretchValue = value;
        if (this.host.cropCallback != null) {
            final CropState cropState = this.host.cropCallback.getCropState();
            if (cropState != null) {
                final CropFilter.Parameter parameter = this.host.cropParameter;
                parameter.yStretch = this.host.yStretchValue;
                // The crop state must be a CropControllerView and its callback a SingleImageView,
                // because both are cast.
                final CropControllerView controllerView = (CropControllerView) cropState;
                final CropCallback changeListener = controllerView.callback;
                if (changeListener != null) {
                    ((SingleImageView) changeListener).setFilterState(parameter);
                    controllerView.parameter = parameter;
                }
                // Reset is enabled only for non-zero values: 0 disables it and -5 enables it. The
                // label shows the value with no suffix, for example "-5".
                this.host.yStretchResetButton.setEnabled(this.host.yStretchValue != 0);
                AppCompatTextViewUtils.appendText(new StringBuilder(), this.host.yStretchValue, "", this.host.yStretchLabel);
            }
        }
    }
}
