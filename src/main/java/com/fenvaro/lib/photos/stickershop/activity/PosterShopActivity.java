/*
 * Shows the poster shop for one group. It reads the background type, group name and selected path
 * from the intent, and styles the system bars light or dark by that type. It then stacks, in one
 * container, a StickerShopFragment and a PosterShopFragment whose arguments are built here by
 * hand. Back press, the back icon and onAction all end through posterFragment.finishWithResult
 * with selectPath, passing true for the first two and false for onAction.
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

public class PosterShopActivity extends AppCompatActivity implements View.OnClickListener, ActionCallback {

    /**
     * Points at the fragment built in onCreate, replaced by the container's fragment after
     * recreation.
     */
    public PosterShopFragment posterFragment;
    public int backgroundType = 0;
    /**
     * Read from the "groupName" extra and passed on in the fragment's arguments.
     */
    public String groupName;
    public String selectPath;

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so closing is up to the fragment.
        if (posterFragment != null) {
            posterFragment.finishWithResult(selectPath,true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_poster_shop_back) {
            if (posterFragment != null) {
                posterFragment.finishWithResult(selectPath,true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sticker_activity_poster_layout);

        Intent intent = getIntent();
        if (null != intent) {
            backgroundType = intent.getIntExtra("key-background-type", 0);
            intent.getIntExtra("selectPosition", -1);
            groupName = intent.getStringExtra("groupName");
            selectPath = intent.getStringExtra("selectPath");
        }

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int currentApiVersion = Build.VERSION.SDK_INT;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decorView = getWindow().getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        // Dark bar icons need API 23 for the status bar and API 26 for the navigation bar.
        if (currentApiVersion >= Build.VERSION_CODES.M && (backgroundType == 0)) {
            uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (currentApiVersion >= Build.VERSION_CODES.O) {
                uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        }
        // These layout flags let content draw under the status and navigation bars, so the bar
        // colors are set next.
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(ColorUtils.getColor(this, (backgroundType == 0) ? R.color.sticker_navigation_bar_color_white : R.color.sticker_navigation_bar_color_black));
        window.setStatusBarColor(ColorUtils.getColor(this, (backgroundType == 0) ? R.color.sticker_status_bar_color_white : R.color.sticker_status_bar_color_black));

        if (currentApiVersion >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            // For niche of display
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }

        FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
        // The sticker fragment is added only on a fresh start, since after recreation the fragment
        // manager restores it.
        if (savedInstanceState == null) {
            transaction.add(R.id.poster_shop_fragment, StickerShopFragment.newInstance(backgroundType, true));
            transaction.commit();
        }

        AppCompatImageView ivPosterShopBack = findViewById(R.id.iv_poster_shop_back);
        ivPosterShopBack.setOnClickListener(this);

        fm = getSupportFragmentManager();
        transaction = fm.beginTransaction();
        // A new fragment and its arguments are built on every create, even when recreation then
        // swaps in the restored one; only the background type and group name come from the intent,
        // and the other arguments are fixed values.
        PosterShopFragment fragment = new PosterShopFragment();
        Bundle args = new Bundle();
        args.putInt("key-background-type", backgroundType);
        args.putString("groupName", groupName);
        args.putBoolean("key_is_from_editor", true);
        args.putInt("key_background_color", -1);
        args.putInt("shop_image_size", -1);
        args.putString("shop_style_type", "");
        args.putInt("shop_request_code", -1);
        args.putBoolean("isImmersiveStatusBar", false);
        fragment.setArguments(args);
        posterFragment = fragment;
        // Unlike the sticker fragment above, the poster fragment is also added when a recreated
        // activity finds no PosterShopFragment in the container.
        if (savedInstanceState != null && fm.findFragmentById(R.id.poster_shop_fragment) instanceof PosterShopFragment) {
            posterFragment = (PosterShopFragment) fm.findFragmentById(R.id.poster_shop_fragment);
        } else {
            transaction.add(R.id.poster_shop_fragment, fragment);
            transaction.commit();
        }

    }



    @Override
    public void onAction() {
        // Unlike back, this passes false as the second argument.
        if (posterFragment != null) {
            posterFragment.finishWithResult(selectPath,false);
        }
    }
}
