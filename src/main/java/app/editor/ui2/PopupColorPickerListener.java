package app.editor.ui2;

import com.fenvaro.lib.photos.editor.widget.ColorPickerView;

/**
 *
 * Color picker change listener of the color popup
 */
public class PopupColorPickerListener implements ColorPickerView.OnColorChangedListener {

    /**
     * Holds the ColorPopup that created this listener for its ColorPickerView.
     */
    public final ColorPopup popup;

    public PopupColorPickerListener(final ColorPopup popup) {
        this.popup = popup;
    }
}
