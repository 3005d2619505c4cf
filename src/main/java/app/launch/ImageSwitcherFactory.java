/*
 * Supplies child views to a ViewSwitcher: each makeView call builds a new AppCompatImageView that
 * uses the activity as its context.
 */
package app.launch;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.AppCompatImageView;

import net.fenvaro.android.xmlparser.activity.ExitRateActivity;

public final class ImageSwitcherFactory implements ViewSwitcher.ViewFactory {

    public final ExitRateActivity activity;

    public ImageSwitcherFactory(ExitRateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final View makeView() {
        ImageView view = new AppCompatImageView(activity);
        // FrameLayout params fit here because ViewSwitcher is a FrameLayout subclass; MATCH_PARENT
        // in both directions lets each child cover the whole switcher.
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return view;
    }
}
