/*
 * Returns one shared launcher that opens the gallery's picker activity for a result; launch fills
 * an explicit intent with the pick limits and starts it through the fragment when one is passed,
 * otherwise through the activity.
 */
package g6;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.action.ActionHandler;
import app.action.ActivityLauncher;

/**
 * Its handler opens the gallery's picker for photos (media type 1), between one and maxCount of them.
 */
public class StickerShopCallbackImpl implements StickerShopCallback {

    private static final String PICKER = "com.fenvaro.photos.gallery.common.ui.picker.CGallerySelectActivity";

    private final PickerLauncher handler = new PickerLauncher();

    public StickerShopCallbackImpl() {
    }

    @Override
    public ActionHandler getActionHandler() {
        return handler;
    }

    static final class PickerLauncher implements ActionHandler, ActivityLauncher {

        @Override
        public void launch(Activity activity, Fragment fragment, int requestCode, int maxCount) {
            Intent intent = new Intent("cgallery.intent.action.SELECT");
            // The class name makes the intent explicit, so the custom action reaches only this
            // picker class in the calling app's package.
            intent.setClassName(activity, PICKER);
            intent.putExtra("key-media-type", 1);
            intent.putExtra("key-max-picked", maxCount);
            intent.putExtra("key-min-picked", 1);
            intent.putExtra("key-video-contain-4k", false);
            intent.putExtra("key-full-screen", false);
            // Through the fragment, the picked result comes back to that fragment's
            // onActivityResult with the same requestCode.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }
}
