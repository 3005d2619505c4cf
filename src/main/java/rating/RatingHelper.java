/*
 * Shows a dialog around a five-star bar that steps only in whole stars. The submit button passes
 * the stars to rated, which opens the store page for four or more, the feedback screen for one to
 * three, and nothing for zero. The listener hears every submitted rating, zero included; cancel
 * reaches neither path.
 */
package rating;

import android.app.Activity;
import android.content.Intent;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;

import promotion.RateHelper;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * Asks for a star rating: four or five stars lead to the store page, fewer to the feedback form.
 * The listener hears the stars given.
 */
public class RatingHelper {
    /**
     * The callback has an empty default body, so a listener overrides it only when it needs the
     * stars.
     */
    public interface Listener {
        default void onRated(int stars) {
        }
    }

    private final Activity activity;
    private final Listener listener;

    public RatingHelper(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        // The int cast drops any fraction; with a step size of 1 the rating is already whole.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setView(ratingBar)
                .setPositiveButton(R.string.rate_submit, (dialog, which) -> rated((int) ratingBar.getRating()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Package-private, so code in this package can apply a rating without showing the dialog.
     */
    void rated(int stars) {
        if (stars >= 4) {
            RateHelper.showRate(activity);
        } else if (stars > 0) {
            activity.startActivity(new Intent(activity, FeedbackActivity.class));
        }
        // A null listener is allowed; the store or feedback screen still opens.
        if (listener != null) {
            listener.onRated(stars);
        }
    }
}
