package app.editor.widget;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Clips a colour swatch to the circle that fits its bounds. */
public class ClipOutlineProvider extends ViewOutlineProvider {
    @Override
    public void getOutline(View view, Outline outline) {
        outline.setOval(0, 0, view.getWidth(), view.getHeight());
    }
}
