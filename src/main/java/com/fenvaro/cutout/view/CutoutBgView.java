/*
 * Draws a tiled background and, on top of it, a bitmap stretched into a content rectangle shaped
 * by a width-to-height ratio. onMeasure fits that rectangle into the available space minus padding
 * on each side and stores it in contentWidth, contentHeight and bounds. It also uses that
 * rectangle as the view's measured size. onSizeChanged then replaces these values with the size
 * the parent actually gave. onDraw paints the bitmap only once bitmap and bounds are both set.
 */
package com.fenvaro.cutout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import videoeditor.trimmer.videoeffects.glitch.R;

public class CutoutBgView extends View {

    public RectF bounds;
    /**
     * The constructor replaces this with R.dimen.cutout_padding, so 5 applies only before that.
     */
    public int padding = 5;
    public int contentHeight, contentWidth;
    public Bitmap bitmap;
    /**
     * Width divided by height. A value of 0 turns off fitting and uses the whole available area.
     */
    public float bitmapRatio = 1.0f;
    public BitmapDrawable backgroundDrawable;
    public Context context;

    public CutoutBgView(Context context) {
        this(context, null);
    }

    public CutoutBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }



    public CutoutBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new Matrix();
        this.context = context;
        padding = getResources().getDimensionPixelSize(R.dimen.cutout_padding);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // requestLayout leads to a measure pass, which rebuilds bounds for the new bitmap.
        requestLayout();
    }

    public void setCutoutBackgroundBitmap(Bitmap background){
        // No redraw is requested here, so the tiled drawable appears on the next draw.
        this.backgroundDrawable = new BitmapDrawable(context.getResources(), background);
        this.backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        this.backgroundDrawable.setDither(true);
    }

    public final void updateMatrix() {
        // Scale from view pixels to bitmap pixels: a 2000-wide bitmap shown in 1000 content pixels
        // gives 2.0. Callers reach this only when bitmap is non-null.
        float xScale = bitmap.getWidth() * 1.0f / contentWidth;
        float yScale = bitmap.getHeight() * 1.0f / contentHeight;
        Matrix transformMatrix = new Matrix();
        transformMatrix.postScale(xScale, yScale);
        RectF srcRect = new RectF();
        transformMatrix.mapRect(srcRect, bounds);
        transformMatrix.postTranslate(-srcRect.left, -srcRect.top);
        invalidate();
    }

    public float getBitmapRadio() {
        return bitmapRatio;
    }

    /**
     * The new ratio takes effect only at the next measure pass.
     */
    public void setBitmapRadio(float bitmapRatio) {
        this.bitmapRatio = bitmapRatio;
    }

    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);
        if (this.backgroundDrawable != null){
            // The tiled area is a fifth wider than the content: a width of 980 gives 980 + 196 =
            // 1176.
            this.backgroundDrawable.setBounds(0,0,contentWidth+contentWidth/5,contentHeight);
            this.backgroundDrawable.draw(canvas);
        }
        if (bitmap == null || canvas == null || bounds == null) return;
        // A null source rect draws the whole bitmap, scaled to fill bounds.
        canvas.drawBitmap(bitmap, null, bounds, null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a 1000x1500 spec with padding 10 gives widthSize 980 and heightSize 1480.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - padding * 2;
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - padding * 2;
        // A zero or negative height, as an unspecified height spec can give, falls back to a
        // square area.
        if (heightSize <= 0) {
            heightSize = widthSize;
        }
        float ratioBitmap = bitmapRatio;
        if (ratioBitmap != 0) {
            if (ratioBitmap > 1) {
                // Wide image: fill the width, then shrink to fit the height. With ratio 2 in
                // 980x1480 the height of 490 fits, giving 980x490.
                contentWidth = widthSize;
                contentHeight = (int) (contentWidth / ratioBitmap);

                if (contentHeight > heightSize) {
                    contentHeight = heightSize;
                    contentWidth = (int) (contentHeight * ratioBitmap);
                }
            } else if (ratioBitmap == 1) {
                // Square ratio takes the smaller side, so 980x1480 gives 980x980.
                contentWidth = contentHeight = widthSize >= heightSize ? heightSize : widthSize;
            } else {
                // Tall image: fill the height, then shrink to fit the width. With ratio 0.5 in
                // 980x1480 the width of 740 fits, giving 740x1480.
                contentHeight = heightSize;
                contentWidth = (int) (contentHeight * ratioBitmap);
                if (contentWidth > widthSize) {
                    contentWidth = widthSize;
                    contentHeight = (int) ((contentWidth * 1) / ratioBitmap);
                }
            }
        } else {
            contentWidth = widthSize;
            contentHeight = heightSize;
        }
        if (bitmap != null) {
            bounds = new RectF(0, 0, contentWidth, contentHeight);
            updateMatrix();
        }
        // The measured size is the content size itself; padding is left out rather than added
        // back.
        setMeasuredDimension(contentWidth, contentHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The parent's actual size overrides what onMeasure computed, so bounds matches the
        // laid-out view.
        contentWidth = w;
        contentHeight = h;
        if (bitmap != null) {
            bounds = new RectF(0, 0, contentWidth, contentHeight);
            updateMatrix();
        }
    }

}
