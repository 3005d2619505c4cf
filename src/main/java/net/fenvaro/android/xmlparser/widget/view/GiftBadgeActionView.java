package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import gift.GiftUtils;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * The toolbar's gift action: the gift icon with a dot while the gift list promotes any app. A tap
 * opens the next promoted app.
 */
public class GiftBadgeActionView extends FrameLayout {
    private final AppCompatImageView icon;
    private final View badge;

    public GiftBadgeActionView(Context context) {
        this(context, null);
    }

    public GiftBadgeActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        int padding = size / 4;
        icon = new AppCompatImageView(context);
        icon.setImageResource(R.drawable.ic_gift);
        icon.setPadding(padding, padding, padding, padding);
        addView(icon, new LayoutParams(size, size));
        badge = new View(context);
        badge.setBackgroundResource(R.drawable.gift_badge_dot);
        int dot = size / 6;
        LayoutParams badgeParams = new LayoutParams(dot, dot, Gravity.TOP | Gravity.END);
        badgeParams.topMargin = padding / 2;
        badgeParams.rightMargin = padding / 2;
        addView(badge, badgeParams);
        GiftUtils.bindGiftView(context, this);
        refreshBadge();
    }

    public void setGiftColor(int color) {
        icon.setImageTintList(ColorStateList.valueOf(color));
    }

    /** Shows the dot when the gift list holds at least one app. */
    public void refreshBadge() {
        badge.setVisibility(GiftUtils.getGiftCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
