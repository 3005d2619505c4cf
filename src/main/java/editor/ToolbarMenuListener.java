/*
 * Handles the editor toolbar's three menu items: save, which may first show an interstitial ad; a
 * detail popup for a single image; and a settings screen launched with the current save options.
 * Every click first marks the activity as touched by the user.
 */
package editor;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.editor.EditorCallback;
import l8.Adjustment;
import l8.Binder2;
import app.editor.ui2.DetailPopup;
import app.editor.util.DimensionUtils;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;

import net.fenvaro.android.xmlparser.ads.AdsHelper;
import net.fenvaro.android.xmlparser.ads.InterstitialCallback;

/**
 * 工具栏菜单监听器
 */
public class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener {
    public final PhotoEditorActivity activity;

    public ToolbarMenuListener(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        activity.userTouched = true;
        int itemId = menuItem.getItemId();
        if (itemId == videoeditor.trimmer.videoeffects.glitch.R.id.editor_toolbarMenuSave) {
            // A click rejected by checkClickInterval(500) does not save but still returns true.
            if (DimensionUtils.checkClickInterval(500)) {
                // Save runs at once when ads are hidden or not loaded. Otherwise it waits for the
                // ad to close, and a false return from showInterstitialAd saves right away, so
                // each path saves once.
                if (activity.adsHidden || !activity.loadAds) {
                    PhotoEditorActivity.saveImage(activity, true);
                } else if (!AdsHelper.getInstance().showInterstitialAd(activity, new InterstitialCallback() {
                    @Override
                    public void onAdClosed() {
                        PhotoEditorActivity.saveImage(activity, true);
                    }
                })) {
                    PhotoEditorActivity.saveImage(activity, true);
                }
            }
            return true;
        } else if (itemId == videoeditor.trimmer.videoeffects.glitch.R.id.editor_toolbar_detail) {
            // Details are shown only for exactly one image, using the first entry of that image's
            // binder.
            if (activity.imageUris != null && activity.imageUris.size() == 1) {
                Binder2 bi = activity.getBinder(activity.imageUris.get(0));
                if (bi != null) {
                    Adjustment imageItem = bi.get(0);
                    if (imageItem != null) {
                        // The popup is stored on the activity so BannerAdCallback can dismiss it
                        // later.
                        activity.detailPopup = new DetailPopup(activity, imageItem.bitmap, activity.imageUris.get(0), activity.imagePath);
                        // The x offset is 5% of the popup width, for example 30 px for a 600 px
                        // popup; y sits 10 px below the banner container's height.
                        activity.detailPopup.showAsDropDown(activity.toolbar, (int) (activity.detailPopup.popupWidth * 0.05F), activity.bannerAdContainer.getHeight() + 10);
                    }
                }
            }
        } else if (itemId == videoeditor.trimmer.videoeffects.glitch.R.id.editor_toolbar_setting) {
            Intent intent = new Intent(activity, EditorSettingActivity.class);
            intent.putExtra("save_path", activity.savePath);
            intent.putExtra("save_image_format", activity.outputFormat);
            intent.putExtra("save_image_size", activity.saveImageSize);
            intent.putExtra("save_image_quality", activity.saveImageQuality);
            intent.putExtra("key_style_type", activity.themeStyle.toString());
            intent.putExtra("key_show_style", activity.canProcess);
            intent.putExtra("key_device_level", activity.deviceLevel);
            intent.putExtra("key_is_single_editor", activity.editMode == EditorCallback.CropMode.Single);
            intent.putExtra("key_follow_system", activity.followSystem);
            intent.putExtra("isTransparentBackground", activity.transparentBackground);
            // The settings are passed as extras, and the result arrives under request code 6.
            activity.startActivityForResult(intent, 6);
        }
        // Detail and settings clicks fall through to false, unlike save.
        return false;
    }
}
