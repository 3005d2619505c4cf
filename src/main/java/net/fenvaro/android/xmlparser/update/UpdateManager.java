/*
 * Asks Play Core for this app's update info on each call and picks one outcome in the success
 * listener. If an immediate in-app update is allowed, it starts that flow. If an update exists but
 * cannot be installed immediately, it opens the store page through MarketHelper. In any other case
 * it shows a short toast. A failed info request also opens the store page. The flow's result comes
 * back to the activity's onActivityResult under REQUEST_CODE_UPDATE.
 */
package net.fenvaro.android.xmlparser.update;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;
import android.widget.Toast;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import promotion.MarketHelper;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * Checks Google Play for a newer version and starts its in-app update, or says that this is the
 * latest; where Play can't answer, opens the app's store page instead.
 */
public class UpdateManager {
    /**
     * Request code the activity matches in onActivityResult to recognise the immediate update
     * flow's result.
     */
    public static final int REQUEST_CODE_UPDATE = 0x111;
    private static final String TAG = "UpdateManager";

    public void checkInAppUpdate(Activity activity) {
        AppUpdateManager manager = AppUpdateManagerFactory.create(activity);
        manager.getAppUpdateInfo().addOnSuccessListener(info -> {
            // Both conditions must hold for the in-app flow; an update that exists but cannot be
            // installed immediately falls to the second branch.
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    manager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, REQUEST_CODE_UPDATE);
                } catch (IntentSender.SendIntentException e) {
                    // If the flow's intent cannot be sent, the failure is only logged, and neither
                    // the store page nor the toast follows.
                    Log.w(TAG, "update flow", e);
                }
            } else if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                MarketHelper.openMarketLink(activity, activity.getPackageName());
            } else {
                // Reached for every other availability, including no update, an update in progress
                // and unknown.
                Toast.makeText(activity, R.string.update_latest, Toast.LENGTH_SHORT).show();
            }
        }).addOnFailureListener(e -> MarketHelper.openMarketLink(activity, activity.getPackageName()));
    }
}
