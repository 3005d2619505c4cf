/*
 * Holds the ColorPopup it belongs to, and is registered on that popup's hue wheel.
 */
package app.editor.ui2;

import com.fenvaro.lib.photos.editor.widget.ColorWheelView;

public class PopupColorWheelListener implements ColorWheelView.OnColorChangedListener {
    public final ColorPopup popup;

    public PopupColorWheelListener(final ColorPopup popup) {
        this.popup = popup;
    }
    
}
