package com.fenvaro.videoeditor.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar with a bubble that shows its value: the bubble sits over the thumb, centred on the
 * seek circle, and while the user drags, a popup bubble of bubbleSize follows the thumb above it.
 */
public class BubbleSeekBar extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    /** Turns a progress value into the bubble's text. */
    public interface TextFormatter {
        String format(int progress);
    }

    /** The bar itself; its circle centre is where the bubble is centred vertically. */
    public static class SeekView extends AppCompatSeekBar {
        public SeekView(Context context) {
            super(context);
        }

        public float getCircleCenterY() {
            return getTop() + getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        }

        /** The thumb's centre along the bar, in this view's coordinates. */
        float getThumbCenterX() {
            int available = getWidth() - getPaddingLeft() - getPaddingRight();
            float fraction = getMax() == 0 ? 0f : getProgress() / (float) getMax();
            return getLeft() + getPaddingLeft() + available * fraction;
        }
    }

    public final SeekView seekView;
    public final TextView bubbleView;
    public final PopupWindow popupWindow;
    public TextFormatter textFormatter = String::valueOf;
    public int bubbleSize;
    public int bubbleX;
    public int bubbleY;
    private int popupGeneration;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekView = new SeekView(context);
        seekView.setOnSeekBarChangeListener(this);
        addView(seekView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        bubbleView = newBubbleText(context);
        addView(bubbleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bubbleSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, getResources().getDisplayMetrics());
        popupWindow = new PopupWindow(newBubbleText(context), bubbleSize, bubbleSize);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
        getViewTreeObserver().addOnGlobalLayoutListener(new BubbleSeekBarLayoutListener(this));
        updateTextWidth(String.valueOf(getMax()).replaceAll("\\d", "0"));
    }

    private static TextView newBubbleText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        return text;
    }

    public int getMax() {
        return seekView.getMax();
    }

    public int getProgress() {
        return seekView.getProgress();
    }

    public void setProgress(int progress) {
        seekView.setProgress(progress);
        updateBubble(false, 0);
    }

    /** Shows text in the bubbles in place of the formatted progress. */
    public void setBubbleText(String text) {
        bubbleView.setText(text);
        ((TextView) popupWindow.getContentView()).setText(text);
    }

    /** Sizes the bubble to fit the given sample text, so it keeps its width as the digits change. */
    public void updateTextWidth(String sample) {
        Paint paint = bubbleView.getPaint();
        int width = (int) Math.ceil(paint.measureText(sample)) + bubbleView.getPaddingLeft() + bubbleView.getPaddingRight();
        bubbleView.setMinWidth(width);
        bubbleSize = Math.max(bubbleSize, width);
    }

    /**
     * Puts the formatted progress in the bubble and moves it over the thumb; with showPopup the
     * popup bubble is shown above the thumb too, after delayMs.
     */
    public void updateBubble(boolean showPopup, int delayMs) {
        String text = textFormatter.format(getProgress());
        setBubbleText(text);
        bubbleView.setTranslationX(seekView.getThumbCenterX() - bubbleView.getWidth() / 2f);
        if (!showPopup) {
            return;
        }
        final int generation = popupGeneration;
        postDelayed(() -> {
            if (!isAttachedToWindow() || generation != popupGeneration) {
                return;
            }
            int[] location = new int[2];
            getLocationInWindow(location);
            bubbleX = location[0] + (int) seekView.getThumbCenterX() - bubbleSize / 2;
            bubbleY = location[1] - bubbleSize;
            if (popupWindow.isShowing()) {
                popupWindow.update(bubbleX, bubbleY, bubbleSize, bubbleSize);
            } else {
                popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, bubbleX, bubbleY);
            }
        }, delayMs);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateBubble(fromUser, 0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        updateBubble(true, 0);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        popupGeneration++;
        popupWindow.dismiss();
    }

    @Override
    protected void onDetachedFromWindow() {
        popupWindow.dismiss();
        super.onDetachedFromWindow();
    }
}
