/*
 * Extends the app-compat seek bar. The constructor reserves room above the track and registers an
 * internal change listener. That listener forwards to the public OnSeekChangeListener and records
 * whether a finger is down. onDraw paints a rounded bubble with the current progress above the
 * thumb, but only while tracking. Each change and each touch start or end invalidates the view, so
 * the bubble appears, follows the thumb and then disappears.
 */
package com.fenvaro.lib.photos.editor.indicatorbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar that shows its value in a bubble over the thumb while the finger holds it, and tells
 * an {@link OnSeekChangeListener}. The space for the bubble is kept above the bar as top padding.
 */
public class IndicatorSeekBar extends AppCompatSeekBar {
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubble = new RectF();
    private final Rect textBounds = new Rect();
    private final float bubbleHeight;
    private OnSeekChangeListener listener;
    /**
     * Set and cleared by the internal listener's touch callbacks and read by onDraw.
     */
    private boolean tracking;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp turned into pixels, so at density 2 the bubble is 48 px tall and the
        // text 24 px.
        bubbleHeight = 24 * density;
        bubblePaint.setColor(0xFF2E7DFF);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Adds the bubble height plus a 4 dp gap to the top padding, so at density 2 the track
        // moves down 56 px and the bubble fits inside the view.
        setPadding(getPaddingLeft(), getPaddingTop() + (int) (bubbleHeight + 4 * density), getPaddingRight(), getPaddingBottom());
        // The bar keeps this SeekBar listener for itself; setting another SeekBar listener would
        // replace it and stop both the bubble updates and the forwarding, so outside code uses
        // setOnSeekChangeListener.
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    SeekParams params = new SeekParams(IndicatorSeekBar.this);
                    params.progress = progress;
                    // Progress is an int here, so progressFloat carries the same whole value.
                    params.progressFloat = progress;
                    params.fromUser = fromUser;
                    listener.onSeekValueChanged(params);
                }
                invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
                if (listener != null) {
                    listener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
                invalidate();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                if (listener != null) {
                    // Releasing the finger is reported through onSeekBarChanged as the end of the
                    // drag.
                    listener.onSeekBarChanged(IndicatorSeekBar.this);
                }
                invalidate();
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /** True while the finger holds the bar, when the bubble shows. */
    public boolean isTracking() {
        return tracking;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable thumb = getThumb();
        if (!tracking || thumb == null) {
            return;
        }
        String text = String.valueOf(getProgress());
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Thumb bounds are relative to the padded track, so the left padding is added back and the
        // thumb offset removed to get the thumb's centre in view coordinates.
        float centerX = thumb.getBounds().exactCenterX() + getPaddingLeft() - getThumbOffset();
        // The bubble is at least a circle bubbleHeight across and widens for longer text, keeping
        // a quarter of its height as margin on each side. For text 30 px wide and a height of 48,
        // the half width is max(24, 15 + 12) = 27.
        float halfWidth = Math.max(bubbleHeight / 2f, textBounds.width() / 2f + bubbleHeight / 4f);
        // Places the bubble inside the reserved top padding, 2 px above the padded area.
        float top = getPaddingTop() - bubbleHeight - 2;
        bubble.set(centerX - halfWidth, top, centerX + halfWidth, top + bubbleHeight);
        canvas.drawRoundRect(bubble, bubbleHeight / 2f, bubbleHeight / 2f, bubblePaint);
        // Text draws from its baseline, so subtracting the bounds' centre Y puts the text's visual
        // middle on the bubble's centre.
        canvas.drawText(text, centerX, bubble.centerY() - textBounds.exactCenterY(), textPaint);
    }
}
