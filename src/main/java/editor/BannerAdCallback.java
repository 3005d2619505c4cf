/*
 * Runs when a banner ad is shown: it moves the editor container's bottom constraint to the top of
 * the banner view so the editor ends above it, then closes the detail popup if one is open.
 */
package editor;

import androidx.constraintlayout.widget.ConstraintLayout;

import net.fenvaro.android.xmlparser.ads.AdShownCallback;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import videoeditor.trimmer.videoeffects.glitch.R;

public class BannerAdCallback implements AdShownCallback {
    public final PhotoEditorActivity activity;

    public BannerAdCallback(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdShown() {
        // Puts the container's bottom on top of the banner and reapplies the params.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) activity.editorContainer.getLayoutParams();
        params.bottomToTop = R.id.editor_bannerAd;
        activity.editorContainer.setLayoutParams(params);
        // The popup is dismissed only while the activity is still alive, and the field keeps its
        // reference afterwards.
        if (activity.detailPopup != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.detailPopup.dismiss();
        }
    }
}
