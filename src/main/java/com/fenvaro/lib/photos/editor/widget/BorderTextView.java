/*
 * A text view that can draw a rectangular border behind its text. The border is stroked before the
 * text, so the text paints over it. setBorderColor updates both the stored color and the paint,
 * and setShowBorder toggles the border; both request a redraw.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import videoeditor.trimmer.videoeffects.glitch.R;

public class BorderTextView extends AppCompatTextView {
    public Paint borderPaint;
    public boolean showBorder;
    public int borderColor;

    public BorderTextView(Context context) {
        this(context, null);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showBorder = false;
        // The paint takes this color in the constructor, so later color changes must go through
        // setBorderColor to reach the paint.
        borderColor = getResources().getColor(R.color.editor_colorPrimary);
        int borderWidth = getResources().getDimensionPixelSize(R.dimen.editor_bg_border_size);
        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    public int getBorderColor() {
        return borderColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawn before super.onDraw, so the text lands on top of the border.
        if (showBorder) {
            Rect r = canvas.getClipBounds();
            // Shrinks the exclusive right and bottom edges by one so those sides of the stroke
            // stay on visible pixels.
            r.bottom--;
            r.right--;
            canvas.drawRect(r, borderPaint);
        }
        super.onDraw(canvas);
    }

    public void setBorderColor(int color) {
        borderColor = color;
        borderPaint.setColor(color);
        invalidate();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }
}
