package app.editor;

import android.text.Layout;

/**
 * The text style sheet's calls into the selected text layer: colours, stroke, shadow, alignment,
 * weight and opacity.
 */
public interface FramePanel {
    void onOpacityChanged(int progress);

    void setStrokeColor(int color);

    void setStrokeWidth(int progress);

    void setTextColor(int color);

    void setTextBackgroundColor(int color);

    void setAlignment(Layout.Alignment alignment);

    void onWeightChanged(int weight);

    void setShadowColor(int color);

    void setShadowX(int progress);

    void setShadowY(int progress);
}
