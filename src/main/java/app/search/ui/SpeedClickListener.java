package app.search.ui;

import android.view.View;

/**
 * Stateless, so one shared instance serves every view it is attached to.
 */
public final class SpeedClickListener implements View.OnClickListener {

    public static final SpeedClickListener INSTANCE = new SpeedClickListener();

    @Override
    public final void onClick(View view) {
        // Consumes the click, so taps on the search screen's background reach nothing below it.
    }
}
