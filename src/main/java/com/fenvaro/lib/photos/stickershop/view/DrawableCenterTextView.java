/*
 * Text view that centres its leading compound drawable and its text together as one block. It
 * shifts the canvas before the normal text drawing and restores it afterwards. The leading side is
 * the left drawable, or the right one when the configuration locale reads right to left, decided
 * once at construction.
 */
package com.fenvaro.lib.photos.stickershop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

import androidx.core.view.ViewCompat;

public class DrawableCenterTextView extends AppCompatTextView {
    public boolean isRtl;

    public DrawableCenterTextView(Context context) {
        this(context, null);
    }

    public DrawableCenterTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableCenterTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context.getResources() != null && context.getResources().getConfiguration() != null) {
            Locale locale = context.getResources().getConfiguration().locale;
            int directionality = ViewCompat.LAYOUT_DIRECTION_RTL;
            isRtl = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        Drawable[] compoundDrawables = getCompoundDrawables();
        // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right drawable
        // for right-to-left text.
        int index = isRtl ? 2 : 0;
        Drawable drawable = compoundDrawables[index];
        if (drawable != null) {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            float textPadding = getPaint().measureText(getText().toString());
            Rect bounds = new Rect();
            getPaint().getTextBounds(getText().toString(), 0, getText().toString().length(), bounds);
            // Width of the content block: the drawable plus the measured text plus the gap between
            // them.
            float actualWidth = intrinsicWidth + textPadding + getCompoundDrawablePadding();
            canvas.save();

            if (isRtl) {
                // Shifts left by half the spare width, so a 300 px view with a 200 px block moves
                // by -50. In left-to-right text a block at least as wide as the view is left
                // unshifted.
                canvas.translate((actualWidth - getWidth()) / 2, 0);
            } else if (getWidth() > actualWidth) {
                canvas.translate((getWidth() - actualWidth) / 2, 0);
            }
        }
        super.onDraw(canvas);
        // Restores only when a save was made above, which keeps save and restore paired.
        if (drawable != null) {
            canvas.restore();
        }
    }

}
