package app.search.ui;

import android.view.View;

/**
 * Stateless, so one shared instance serves every view it is attached to.
 */
public final class ResetClickListener implements View.OnClickListener {

    public static final ResetClickListener INSTANCE = new ResetClickListener();

    @Override
    public final void onClick(View view) {
        // Consumes the click, so taps on the results' background reach nothing below it.
    }
}
