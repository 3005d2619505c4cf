/*
 * A horizontal hue bar with a draggable thumb image. Each draw recomputes the bar bounds, and the
 * hue gradient is built on the first draw after a size change. The gradient runs from hue 360 at
 * the left down to 0 at the right. A touch maps x to a hue, stores it and passes it to the popup's
 * color picker. That picker redraws and reports the new color. onTouchEvent reads the bounds set
 * by onDraw, so the view must have drawn before it can handle a touch.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.MathUtils;

import videoeditor.trimmer.videoeffects.glitch.R;

import app.editor.ui2.PopupColorWheelListener;

public class ColorWheelView extends View {

    public int indicatorColor = -9539986;
    public int padding;

    public float hue = 360;
    public float density = 1;
    public int thumbHalfWidth = 0;
    public int thumbHalfHeight = 0;
    public Paint thumbPaint;
    public Drawable thumbDrawable;
    public RectF bounds;
    public Shader hueShader;
    public Paint gradientPaint;
    /**
     * Replaced in the constructor by a dimension resource.
     */
    public int wheelHeight = 12;
    public Paint trackPaint;

    public OnColorChangedListener listener;

    public ColorWheelView(Context context) {
        this(context, null);
    }

    public ColorWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getContext().getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        trackPaint = new Paint();
        gradientPaint = new Paint();
        thumbPaint = new Paint();
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setStrokeWidth(2f * density);
        thumbPaint.setAntiAlias(true);
        thumbDrawable = getResources().getDrawable(R.mipmap.ic_color_button_gradient);
        // Used both to inset the bar's right end and to clamp touches near the ends.
        thumbHalfWidth = thumbDrawable.getIntrinsicWidth() / 2;
        padding = getResources().getDimensionPixelSize(R.dimen.editor_color_wheel_padding);
        wheelHeight = getResources().getDimensionPixelSize(R.dimen.editor_color_wheel_height);
        thumbHalfHeight = thumbDrawable.getIntrinsicHeight() / 2;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int startX = padding;
        // Centres a bar wheelHeight tall vertically in the view.
        int startY = getHeight() / 2 - wheelHeight / 2;
        // With width 400, padding 20 and a 40px-wide thumb (half width 20), the bar ends at 400 -
        // 10 - 20 = 370.
        int endX = getWidth() - (thumbHalfWidth / 2) - padding;
        int endY = getHeight() / 2 + wheelHeight / 2;

        bounds = new RectF(startX, startY, endX, endY);

        trackPaint.setColor(indicatorColor);

        // Built on the first draw after a size change, from that draw's bounds.
        if (hueShader == null) {
            float x1 = bounds.left;
            float y1 = bounds.top;
            float x2 = bounds.right;
            float y2 = bounds.bottom;
            // hues run from 360 at the left end down to 0 at the right end
            int[] hue = new int[361];
            int count = 0;
            // count runs 0..360 while j runs 360..0, filling the array in descending hue order;
            // null positions spread the 361 colors evenly along the bar.
            for (int j = hue.length - 1; j >= 0; j--, count++) {
                hue[count] = Color.HSVToColor(new float[]{j, 1f, 1f});
            }
            hueShader = new LinearGradient(x1, y1, x2, y2, hue, null, Shader.TileMode.CLAMP);
            gradientPaint.setShader(hueShader);
        }

        // A corner radius equal to the bar height rounds both ends.
        canvas.drawRoundRect(bounds, wheelHeight, wheelHeight, gradientPaint);

        float strokeThumb = 4f * density;
        float halfStrokeThumb = strokeThumb / 2f;
        float hueBy = hue;

        float thumbRange = bounds.width();


        Point subtract = new Point();
        // Hue 360 is placed at thumbHalfWidth itself rather than offset from bounds.left.
        if (hueBy == 360f) {
            subtract.x = thumbHalfWidth;
        } else {
            // Otherwise the position comes from MathUtils.mapValue on the hue and bar width,
            // shifted by the bar's left edge.
            subtract.x = (int) (MathUtils.mapValue(hueBy, thumbRange, 360f, thumbRange) + bounds.left);
        }
        subtract.y = 0;

        RectF bar = new RectF();
        bar.top = bounds.top;
        bar.bottom = bounds.bottom;
        bar.left = subtract.x - halfStrokeThumb;
        bar.right = subtract.x + halfStrokeThumb;


        if (thumbDrawable != null) {

            // The thumb image is centred on the computed x and on the view's vertical middle;
            // subtract.y is always 0.
            thumbDrawable.setBounds(subtract.x - thumbHalfWidth, subtract.y + getHeight() / 2 - thumbHalfHeight,
                    subtract.x + thumbHalfWidth, subtract.y + getHeight() / 2 + thumbHalfHeight);
            thumbDrawable.draw(canvas);
        }

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clearing the shader forces the next draw to rebuild it for the new width.
        hueShader = null;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        RectF bounds = this.bounds;
        float width = bounds.width();
        // Clamps x near the ends; with left 20, right 370, padding 20 and half width 20, the
        // limits are 20 and 370 and the result runs 0..350.
        float hue = x < thumbHalfWidth + bounds.left - padding ? thumbHalfWidth - padding : x > bounds.right - thumbHalfWidth + padding ? width - thumbHalfWidth + padding : x - bounds.left;

        hue = MathUtils.mapValue(hue, 360f, width, 360f);

        this.hue = hue;

        // The listener must be a PopupColorWheelListener or the cast throws; setHue on the picker
        // redraws it, which also reports the new color.
        if(listener!=null){
            ((PopupColorWheelListener) listener).popup.colorPicker.setHue(hue);
        }

        invalidate();
        return true;
    }


    /**
     * Only redraws this bar; unlike a touch, it does not forward the hue to the picker.
     */
    public void setHue(float hue) {
        this.hue = hue;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public interface OnColorChangedListener {

    }
}
