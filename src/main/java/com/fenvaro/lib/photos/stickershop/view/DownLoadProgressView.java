/*
 * Text view that paints a progress bar behind its text: setProgress sizes a rectangle to a
 * percentage of the current width, and onDraw fills it before drawing the text on top.
 */
package com.fenvaro.lib.photos.stickershop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import compat.ColorUtils;

import videoeditor.trimmer.videoeffects.glitch.R;

public class DownLoadProgressView extends AppCompatTextView {
    public Paint paint;
    public RectF rect;


    public DownLoadProgressView(Context context) {
        super(context);
    }

    public DownLoadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownLoadProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is filled until the first setProgress call creates the paint and the rectangle.
        if (paint != null && rect != null) {
            canvas.drawRect(rect, paint);
        }
        super.onDraw(canvas);
    }


    /**
     * Treats progress as a percentage: 40 on a 200 px wide view gives a rectangle from 0 to 80.
     * The width is read at call time, so a call before layout gives a zero-width bar until
     * setProgress is called again.
     */
    public void setProgress(int progress) {
        if (getContext() == null) {
            return;
        }
        if (paint == null) {
            paint = new Paint();
            paint.setColor(ColorUtils.getColor(getContext(), R.color.sticker_download_progress_color));
        }
        if (rect == null) {
            rect = new RectF();
        }
        int width = getWidth();
        int height = getHeight();
        rect.set(0, 0, progress * 1.0f / 100 * width, height);
        postInvalidate();
    }

}
