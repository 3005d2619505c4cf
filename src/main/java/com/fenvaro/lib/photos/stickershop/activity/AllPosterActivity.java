/*
 * Hosts the poster shop. It reads the background type, selected path, shop style and request code
 * from the starting intent, and styles the system bars light or dark by the background type. On
 * first creation it stacks a StickerShopFragment and then a PosterShopFragment in the same
 * container. Back press, the back icon and onAction all end through
 * posterFragment.finishWithResult with selectPath, passing true for the first two and false for
 * onAction.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;

import app.editor.callbacks.ActionCallback;

import compat.ColorUtils;

import sticker.shop.PosterShopFragment;
import sticker.shop.StickerShopFragment;

import videoeditor.trimmer.videoeffects.glitch.R;

public class AllPosterActivity extends AppCompatActivity implements View.OnClickListener, ActionCallback {

    /**
     * The poster fragment added in onCreate, or found again after recreation; while it is null,
     * back and the back icon do nothing.
     */
    public PosterShopFragment posterFragment;

    /**
     * 0 selects light bars with white colors; any other value selects black bar colors.
     */
    public int backgroundType = 0;
    public String selectPath;

    /**
     * Overwritten in onCreate by the intent extra, which is null when that extra is absent.
     */
    public String shopStyleType = "DEFAULT";
    public int shopRequestCode = -1;


    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so closing the screen is left to the fragment.
        if (posterFragment != null) {
            posterFragment.finishWithResult(selectPath, true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_poster_shop_back) {
            if (posterFragment != null) {
                posterFragment.finishWithResult(selectPath, true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_activity_poster_layout);
        Intent intent = getIntent();
        if (intent != null) {
            backgroundType = intent.getIntExtra("key-background-type", 0);
            intent.getIntExtra("selectPosition", -1);
            selectPath = intent.getStringExtra("selectPath");
            shopStyleType = intent.getStringExtra("shop_style_type");
            shopRequestCode = intent.getIntExtra("shop_request_code", -1);
        }

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int currentApiVersion = Build.VERSION.SDK_INT;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decorView = getWindow().getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        // Dark bar icons need API 23 for the status bar and API 26 for the navigation bar, hence
        // the nested checks.
        if (currentApiVersion >= Build.VERSION_CODES.M && (backgroundType == 0)) {
            uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (currentApiVersion >= Build.VERSION_CODES.O) {
                uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        }
        // These layout flags let content draw under the status and navigation bars, which is why
        // the bar colors are set next.
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(ColorUtils.getColor(this, (backgroundType == 0) ? R.color.sticker_navigation_bar_color_white : R.color.sticker_navigation_bar_color_black));
        window.setStatusBarColor(ColorUtils.getColor(this, (backgroundType == 0) ? R.color.sticker_status_bar_color_white : R.color.sticker_status_bar_color_black));

        // On API 28 and up, short-edges mode lets the window extend into display cutout areas.
        if (currentApiVersion >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            // For niche of display
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }

        FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
        // Both fragments go into one container, and only a fresh start adds them, since after
        // recreation the fragment manager restores them itself.
        if (savedInstanceState == null) {
            transaction.add(R.id.poster_shop_fragment, StickerShopFragment.newInstance(backgroundType, true));
            transaction.commit();
        }

        AppCompatImageView ivPosterShopBack = findViewById(R.id.iv_poster_shop_back);
        ivPosterShopBack.setOnClickListener(this);

        fm = getSupportFragmentManager();
        transaction = fm.beginTransaction();
        if (savedInstanceState == null) {
            transaction.add(R.id.poster_shop_fragment, posterFragment = PosterShopFragment.newInstance(backgroundType, false, -1, shopStyleType, shopRequestCode, false, true, false));
            transaction.commit();
        } else {
            // After recreation the field is rebuilt from the fragment the container reports, and
            // stays null if that is not a PosterShopFragment.
            androidx.fragment.app.Fragment restored = fm.findFragmentById(R.id.poster_shop_fragment);
            if (restored instanceof PosterShopFragment) {
                posterFragment = (PosterShopFragment) restored;
            }
        }
    }

    @Override
    public void onAction() {
        if (posterFragment != null) {
            // Unlike back, this passes false as the second argument.
            posterFragment.finishWithResult(selectPath, false);
        }
    }
}
