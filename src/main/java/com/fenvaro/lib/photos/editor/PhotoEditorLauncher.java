/*
 * Collects editor launch options in a Builder and packs each into an Intent extra for
 * PhotoEditorActivity. launch() reads every field at call time and picks how to start the activity
 * from requestCode and fragment, so all fields must be set before it is called.
 */
package com.fenvaro.lib.photos.editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class PhotoEditorLauncher {
    public static String defaultStyle = "DEFAULT";

    /**
     * Fields are public and set directly; unset strings go out as null extras, and imageUris must
     * be filled before launch because its size is read first.
     */
    public static class Builder {
        public final Activity activity;
        /**
         * A negative code means no result is wanted, and launch then uses plain startActivity.
         */
        public int requestCode = -1;
        public ArrayList<Uri> imageUris;
        public boolean containEraser = false;
        public String editorType;
        public String savePath;
        public String imageFormat;
        public String editorStyle = "DEFAULT";
        public boolean showStyle = false;
        public boolean followSystem;
        /**
         * functionType and intentUri have non-null defaults, so these extras carry a value even
         * when the caller never sets them.
         */
        public String functionType = "photoEditor";
        public String intentUri = "collage.photocollage.editor.collagemaker";
        public String downloadTipTitle;
        public String downloadTipContent;
        public String jumpAppTipTitle;
        public int jumpAppIcon = -1;
        public String sourceFrom;
        public boolean removePromotion = false;
        public int selectPosition;
        public String selectPath;
        public String stickerGroupName;
        public String intentAction;
        public boolean showSetting = true;
        public boolean transparentBackground = true;
        public boolean immersiveStatusBar = false;
        public boolean loadAds = true;
        public boolean keepExif = false;
        public boolean privateDirectory = false;
        public Fragment fragment;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public void launch() {
            // An empty image list starts nothing and gives the caller no signal.
            if (imageUris.size() == 0) return;
            Intent intent = new Intent();
            // Some extra keys differ from the field names, e.g. sourceFrom goes under
            // key_intent_from and downloadTipContent under key_down_load_tip_content, so the
            // receiver must read those exact strings.
            intent.setClass(activity, PhotoEditorActivity.class);
            intent.putParcelableArrayListExtra("extra-image-uris", imageUris);
            intent.putExtra("key-contain-eraser", containEraser);
            intent.putExtra("key-save-path", savePath);
            intent.putExtra("key_editor_type", editorType);
            intent.putExtra("key_editor_style", editorStyle);
            intent.putExtra("key_is_show_style", showStyle);
            intent.putExtra("key_function_type", functionType);
            intent.putExtra("key_intent_uri", intentUri);
            intent.putExtra("key_download_tip_title", downloadTipTitle);
            intent.putExtra("key_down_load_tip_content", downloadTipContent);
            intent.putExtra("key_remove_promotion", removePromotion);
            intent.putExtra("key_intent_from", sourceFrom);
            intent.putExtra("key_jump_app_tip_title", jumpAppTipTitle);
            intent.putExtra("key_jump_app_icon", jumpAppIcon);
            intent.putExtra("key_intent_action", intentAction);
            intent.putExtra("key_load_ads", loadAds);
            intent.putExtra("key_keep_exif", keepExif);
            intent.putExtra("key_private_directory", privateDirectory);
            intent.putExtra("key_select_position", selectPosition);
            intent.putExtra("key_select_path", selectPath);
            intent.putExtra("key_keep_exif", keepExif);
            intent.putExtra("key_private_directory", privateDirectory);
            intent.putExtra("key_sticker_group_name", stickerGroupName);
            intent.putExtra("key_show_setting", showSetting);
            intent.putExtra("isTransparentBackground", transparentBackground);
            intent.putExtra("key_follow_system", followSystem);
            intent.putExtra("key_image_format", imageFormat);
            intent.putExtra("isImmersiveStatusBar", immersiveStatusBar);
            // With requestCode -1 the editor starts without a result. With a code such as 5, the
            // result goes to the fragment when one is set, otherwise to the activity.
            if (requestCode < 0) {
                activity.startActivity(intent);
            } else if (fragment != null) {
                // The null third argument means no launch options Bundle.
                fragment.startActivityForResult(intent, requestCode, null);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }
}
