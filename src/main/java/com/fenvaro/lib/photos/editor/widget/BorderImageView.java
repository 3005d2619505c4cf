/*
 * An image button that can outline itself. The stroke paint is built once in the constructor from
 * a theme color and a dimension resource. When the border flag is on, onDraw strokes the current
 * clip bounds on top of the image. setShowBorder changes the flag and requests a redraw.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import videoeditor.trimmer.videoeffects.glitch.R;

public class BorderImageView extends AppCompatImageButton {
    public Paint borderPaint;
    public boolean showBorder = false;
    /**
     * Field initializers run before the constructor body, so this color is already set when the
     * constructor copies it into the paint.
     */
    public int borderColor = getResources().getColor(R.color.editor_theme_color);

    public BorderImageView(Context context) {
        this(context, null);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int borderWidth = getResources().getDimensionPixelSize(R.dimen.editor_bg_border_size);
        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBorder) {
            Rect rect = canvas.getClipBounds();
            // Rect right and bottom are exclusive, so pulling them in by one places the stroke's
            // right and bottom edges on the last visible column and row instead of one pixel past
            // them.
            rect.bottom--;
            rect.right--;
            canvas.drawRect(rect, borderPaint);
        }
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }
}
