/*
 * Runs a wobble that reschedules itself through the view's handler: the Runnable starts a rotation
 * and posts itself again PERIOD_MS later, so it repeats until removed. onStateChanged drives it
 * from a lifecycle, starting the loop on ON_START and removing it, together with any running
 * animation, on ON_STOP. The view reacts only once it has been added as an observer to a
 * lifecycle.
 */
package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The gift icon: it wobbles every few seconds while its screen is started, to draw the eye. */
public class GiftSwitchView extends AppCompatImageView implements LifecycleEventObserver {
    private static final long PERIOD_MS = 3000L;

    private final Runnable wobble = new Runnable() {
        @Override
        public void run() {
            // Swings between -15 and 15 degrees about the view's centre, at 0.5 of its width and
            // height.
            RotateAnimation animation = new RotateAnimation(-15f, 15f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(150L);
            // Three repeats in reverse mode give four 150 ms swings, so 600 ms of motion in each
            // 3000 ms period.
            animation.setRepeatCount(3);
            animation.setRepeatMode(Animation.REVERSE);
            startAnimation(animation);
            postDelayed(this, PERIOD_MS);
        }
    };

    public GiftSwitchView(Context context) {
        this(context, null);
    }

    public GiftSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps an image set in the layout XML; the gift icon is only the fallback.
        if (getDrawable() == null) {
            setImageResource(R.drawable.ic_gift);
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            // Removing first keeps a repeated ON_START from queueing a second loop that would
            // wobble twice as often.
            removeCallbacks(wobble);
            postDelayed(wobble, PERIOD_MS);
        } else if (event == Lifecycle.Event.ON_STOP) {
            removeCallbacks(wobble);
            // Also stops a wobble already under way, not just the next one.
            clearAnimation();
        }
    }
}
