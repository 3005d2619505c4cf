/*
 * Hosts a single ShopDetailFragment for a poster or splicing collage group, built from the
 * launching intent's extras. onCreate reads the editor type, image size, selection position,
 * request code and immersive flag. It derives a group name from the first two, styles the system
 * bars from the immersive flag and hands all of these values to the fragment as arguments. A
 * detail fragment already in the container is reused; otherwise the new one is added. An
 * ActionHandler is fetched from a provider at the end of onCreate, and onActivityResult goes on
 * only when that handler exists and the result matches the stored request code.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.action.ActionHandler;
import app.action.ActionProvider;
import compat.ColorUtils;
import sticker.shop.ShopDetailFragment;
import app.util.AndroidUtils;

import videoeditor.trimmer.videoeffects.glitch.R;

public class ShopDetailActivity extends AppCompatActivity implements View.OnClickListener {
    public String groupName;
    public ShopDetailFragment shopFragment;
    /**
     * The default is replaced in onCreate by the intent extra, which is null when the extra is
     * absent; a null value falls through to the empty group name.
     */
    public String editorType = "Free";
    public int imageSize = 0;
    public int selectPosition = 0;
    public FrameLayout frameLayout;
    /**
     * Stays -1 until onCreate reads shop_request_code; onActivityResult compares incoming results
     * against it, so only results for this code pass its guard.
     */
    public int requestCode = -1;
    /**
     * Stays null when the provider is unavailable, which makes onActivityResult ignore every
     * result.
     */
    public ActionHandler actionHandler;
    public boolean immersiveStatusBar = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks must hold; a cancelled result, missing data, no handler or a result for
        // another request code is ignored after the super call.
        if (resultCode == Activity.RESULT_OK && data != null && actionHandler != null && requestCode == this.requestCode) {
            if (shopFragment != null) {
                String shopName = shopFragment.stickerName;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_activity_shop_detail);
        Intent intent = getIntent();
        String imagePath = intent.getStringExtra("shop_image_path");
        editorType = intent.getStringExtra("shop_editor_type");
        String styleType = intent.getStringExtra("shop_style_type");
        // A missing size defaults to 2, which feeds into the group name: Poster with no size gives
        // posterCollage2.
        imageSize = intent.getIntExtra("shop_image_size", 2);
        selectPosition = intent.getIntExtra("shop_select_position", 0);
        requestCode = intent.getIntExtra("shop_request_code", -1);
        immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);
        // The group name is the editor type's prefix plus the image size, so Splicing with size 3
        // gives splicingCollage3; any other type, including a missing one, gives an empty string.
        if ("Poster".equals(editorType)) {
            groupName = "posterCollage" + imageSize;
        } else if ("Splicing".equals(editorType)) {
            groupName = "splicingCollage" + imageSize;
        } else {
            groupName = "";
        }
        frameLayout = findViewById(R.id.shop_detail_frame_layout);

        // Immersive mode lays content out behind the status bar with the detail colors; the other
        // branch gives white bars with dark icons where the API allows.
        if (immersiveStatusBar) {
            final Window window = getWindow();
            int SDKVersion = Build.VERSION.SDK_INT;
            // Translucent bar flags must be cleared, or the bar colors set below have no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if (SDKVersion >= android.os.Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // On P and later, lets the window extend into a display cutout on the short edges
                // instead of stopping below it.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Replaces, rather than adds to, the existing system UI flags, so content draws under
            // the status bar while insets stay stable.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Needed for setNavigationBarColor and setStatusBarColor below to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(getResources().getColor(R.color.sticker_shop_detail_status_bar_color));

            window.setStatusBarColor(getResources().getColor(R.color.sticker_poster_color));
        } else {
            final Window window = getWindow();
            //Cancel full screen
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int SDKVersion = Build.VERSION.SDK_INT;
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View view = getWindow().getDecorView();
            // Starts from the current flags and ORs in new ones, so flags already set on the decor
            // view are kept.
            int systemUiFlag = view.getSystemUiVisibility();
            if (SDKVersion >= android.os.Build.VERSION_CODES.M) {
                // A light status bar (dark icons) needs API 23 and a light navigation bar needs
                // API 26, hence the nested checks.
                systemUiFlag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                if (SDKVersion >= android.os.Build.VERSION_CODES.O) {
                    systemUiFlag |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
            }
            systemUiFlag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            view.setSystemUiVisibility(systemUiFlag);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(ColorUtils.getColor(this, R.color.sticker_navigation_bar_color_white));
            window.setStatusBarColor(ColorUtils.getColor(this, R.color.sticker_status_bar_color_white));

            if (SDKVersion >= android.os.Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        }
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Arguments handed to the detail fragment
        ShopDetailFragment fragment = new ShopDetailFragment();
        Bundle args = new Bundle();
        // The background type is fixed at 0 here, unlike the other shop activities, which read it
        // from the intent.
        args.putInt("key-background-type", 0);
        args.putString("groupName", groupName);
        args.putInt("shop_select_position", selectPosition);
        args.putString("shop_editor_type", editorType);
        args.putInt("shop_request_code", requestCode);
        args.putInt("shop_image_size", imageSize);
        args.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
        fragment.setArguments(args);
        // After recreation the FragmentManager restores the earlier fragment into the container;
        // reusing it avoids stacking a second copy, and the freshly built one is dropped.
        androidx.fragment.app.Fragment existing = fragmentManager.findFragmentById(R.id.shop_detail_frame_layout);
        if (existing instanceof ShopDetailFragment) {
            shopFragment = (ShopDetailFragment) existing;
        } else {
            shopFragment = fragment;
            fragmentTransaction.add(R.id.shop_detail_frame_layout, shopFragment);
            fragmentTransaction.commit();
        }

        // The provider may be null, in which case actionHandler keeps its previous value, null on
        // first creation.
        ActionProvider provider = AndroidUtils.newStickerShopCallback();
        if (provider != null) {
            actionHandler = provider.getActionHandler();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

    }
}
