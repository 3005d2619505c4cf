/*
 * Handles a CropFragment's x-stretch slider in the same way as the y-stretch listener, sending
 * each value to the fragment, the shared crop parameter, the controller view and the image view.
 */
package app.editor.ui2;

import app.editor.CropCallback;
import app.editor.CropState;

import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.TextProgressView;
import com.fenvaro.photos.imagefilters.CropFilter;

import app.editor.layer.SingleImageView;

public class SliderValueListener implements TextProgressView.OnSeekBarProgressClickListener {

    public final CropFragment host;

    public SliderValueListener(final CropFragment host) {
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
        this.host.xStretchValue = value;
        // The label is updated before the crop-state checks, so it shows the value even when no
        // crop state exists.
        AppCompatTextViewUtils.appendText(new StringBuilder(), this.host.xStretchValue, "", this.host.xStretchLabel);
        if (this.host.cropCallback != null) {
            final CropState cropState = this.host.cropCallback.getCropState();
            if (cropState != null) {
                final CropFilter.Parameter parameter = this.host.cropParameter;
                parameter.xStretch = this.host.xStretchValue;
                final CropControllerView controllerView = (CropControllerView) cropState;
                final CropCallback changeListener = controllerView.callback;
                // The parameter is the fragment's own object, so afterward the controller holds
                // the same instance as the fragment.
                if (changeListener != null) {
                    ((SingleImageView) changeListener).setFilterState(parameter);
                    controllerView.parameter = parameter;
                }
                // Example: a value of 12 enables reset and shows "12", while 0 disables reset.
                this.host.xStretchResetButton.setEnabled(this.host.xStretchValue != 0);
                AppCompatTextViewUtils.appendText(new StringBuilder(), this.host.xStretchValue, "", this.host.xStretchLabel);
            }
        }
    }
}
