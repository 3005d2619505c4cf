/*
 * A saturation/brightness square for the current hue. Each draw rebuilds paddedBounds and fills it
 * with a white-to-hue gradient multiplied by a white-to-black one. It places the thumb from
 * saturation (x) and brightness (y), then reports the resulting color to the popup reached through
 * the listener. Touches set saturation and brightness from the finger position and redraw. setHue
 * and setInit also redraw, so every change reaches the popup through onDraw. onTouchEvent reads
 * paddedBounds from onDraw, so the view must have drawn once before it can handle a touch.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.editor.model.CustomColor;

import videoeditor.trimmer.videoeffects.glitch.R;

import app.editor.ui2.ColorPopup;
import app.editor.ui2.PopupColorPickerListener;

public class ColorPickerView extends View {

    public Paint thumbPaint, strokePaint;

    public float hue = 360f;
    /**
     * With saturation 0 and brightness 1 the initial color is white, and the thumb starts at the
     * top-left corner.
     */
    public float saturation = 0;

    public float brightness = 1;
    public Paint gradientPaint;
    public Shader saturationShader;
    public Shader brightnessShader;
    public float density = 1;

    public RectF viewBounds;
    public RectF paddedBounds;
    public PaintFlagsDrawFilter drawFilter;
    public float thumbRadius = 15;
    public float cornerRadius = 8;
    public int shadowColor = Color.WHITE;
    public float padding = 0f;
    public OnColorChangedListener listener;
    public CustomColor customColorItem;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        customColorItem = new CustomColor();
        // Below API 28 the hardware renderer does not draw shadow layers on shapes, so software
        // rendering is used to keep the thumb shadow.
        if (Build.VERSION.SDK_INT < 28) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        density = getContext().getResources().getDisplayMetrics().density;

        thumbRadius = getResources().getDimensionPixelSize(R.dimen.editor_color_picker_radius);
        padding = getResources().getDimensionPixelSize(R.dimen.editor_color_picker_padding);
        shadowColor = getResources().getColor(R.color.editor_black_twenty);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setStyle(Paint.Style.STROKE);
        // Scales by screen density so the thumb stroke is 2dp wide.
        thumbPaint.setStrokeWidth(2f * density);
        thumbPaint.setStrokeJoin(Paint.Join.ROUND);
        thumbPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(2, 2, 2, shadowColor);


        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setStrokeJoin(Paint.Join.ROUND);
        gradientPaint.setStrokeCap(Paint.Cap.ROUND);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2f * density);
        strokePaint.setAntiAlias(true);

        cornerRadius = getResources().getDimensionPixelSize(R.dimen.editor_color_picker_view_radius);

        // Adds anti-aliasing and bitmap filtering to everything drawn on the canvas in onDraw.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        customColorItem.hue = hue;
        customColorItem.saturation = saturation;
        customColorItem.brightness = brightness;

    }

    public CustomColor getCustomColorItem() {
        return customColorItem;
    }

    public float getHue() {
        return hue;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        brightnessShader = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        // The gradient and thumb use these bounds, inset by padding on every side.
        paddedBounds = new RectF(padding, padding, getWidth() - padding, getHeight() - padding);
        viewBounds = new RectF();
        viewBounds.left = 0;
        viewBounds.right = getWidth() - padding;
        viewBounds.top = 0;
        viewBounds.bottom = getHeight() - padding;

        RectF bounds = paddedBounds;
        // Built from the current bounds, and rebuilt after a size change.
        if (brightnessShader == null) {
            // Vertical white-to-black gradient that supplies brightness; it does not depend on
            // hue, so it is kept until a size change clears it.
            brightnessShader = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom,
                    Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        }

        int argb = Color.HSVToColor(new float[]{hue, 1, 1});
        // Horizontal gradient from white to the fully saturated hue, rebuilt on each draw because
        // the hue may have changed.
        saturationShader = new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.top, Color.WHITE, argb, Shader.TileMode.CLAMP);
        // Multiplying the two gives the HSV square: white top-left, pure hue top-right, black
        // along the bottom.
        ComposeShader gradient = new ComposeShader(brightnessShader, saturationShader, PorterDuff.Mode.MULTIPLY);
        gradientPaint.setShader(gradient);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, gradientPaint);

        float saturationBy = saturation;
        float valueBy = brightness;

        RectF bounds2 = paddedBounds;
        float height = bounds2.height();
        float width = bounds2.width();
        Point subtract = new Point();
        // With width 200, left 10 and saturation 0.5, the thumb x is 110; brightness 1 puts y at
        // the top edge.
        subtract.x = (int) ((width * saturationBy) + bounds2.left);
        subtract.y = (int) (((1f - valueBy) * height) + bounds2.top);
        canvas.drawCircle(subtract.x, subtract.y, thumbRadius, thumbPaint);
        // A 2px dot marks the exact picked point inside the ring.
        canvas.drawCircle(subtract.x, subtract.y, 2, thumbPaint);
        // The listener must be a PopupColorPickerListener or the cast throws; its popup is updated
        // on every redraw, not only after touches.
        if (listener != null) {
            customColorItem.hue = hue;
            customColorItem.saturation = saturation;
            customColorItem.brightness = brightness;
            // Alpha 255 makes the reported color fully opaque.
            int color = Color.HSVToColor(255, new float[]{hue, saturation, brightness});
            ColorPopup popup = ((PopupColorPickerListener) listener).popup;
            // The popup stores the color before its callback runs.
            popup.selectedColor = color;
            ColorPopup.ColorCallback colorListener = popup.callback;
            if (colorListener != null) {
                colorListener.onColorChanged(color, customColorItem);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        RectF bounds = paddedBounds;
        float saturation;
        float value;
        float[] doubles = new float[2];
        float width = bounds.width();
        float height = bounds.height();
        // Clamps the finger to the square and makes it relative to its left edge, giving 0..width.
        saturation = x < bounds.left ? 0 : x > bounds.right ? width : x - bounds.left;
        value = y < bounds.top ? 0 : y > bounds.bottom ? height : y - bounds.top;

        saturation = 1f / width * saturation;
        // Inverted so the top edge means full brightness; with height 100, a touch 25px below the
        // top gives 0.75.
        value = 1f - 1f / height * value;

        doubles[0] = saturation;
        doubles[1] = value;

        this.saturation = doubles[0];
        this.brightness = doubles[1];
        invalidate();
        // Returning true consumes every event, so moves after the initial touch keep updating the
        // color.
        return true;
    }


    public void setHue(float hue) {
        this.hue = hue;
        invalidate();
    }

    /**
     * A null color is ignored and leaves the current values.
     */
    public void setInit(CustomColor colorItem) {
        if (colorItem != null) {
            hue = colorItem.hue;
            saturation = colorItem.saturation;
            brightness = colorItem.brightness;
            invalidate();
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public interface OnColorChangedListener {

    }

}
