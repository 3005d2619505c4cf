/*
 * Shows a SplicingShopFragment for one group and sends every way of leaving the screen through
 * that fragment. onCreate reads the background type, group name and selected path from the intent.
 * It styles the system bars light or dark from the background type and adds the fragment unless a
 * restored one is already in place. The back key, the back button and the ActionCallback all call
 * finishWithSelection with the stored selectPath; the first two pass true and onAction passes
 * false.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;

import app.editor.callbacks.ActionCallback;
import compat.ColorUtils;
import sticker.shop.SplicingShopFragment;

import videoeditor.trimmer.videoeffects.glitch.R;

public class SplicingShopActivity extends AppCompatActivity implements View.OnClickListener, ActionCallback {
    /**
     * 0 selects white bars with dark icons; any other value selects black bars without adding the
     * light-bar flags.
     */
    public int backgroundType = 0;
    public AppCompatImageView backButton;
    /**
     * Taken from the intent and passed back unchanged on every exit; null when the extra is
     * absent.
     */
    public String selectPath;
    public SplicingShopFragment shopFragment;
    public String groupName;

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never finishes the activity directly; with no
        // fragment the press does nothing.
        if (shopFragment != null) {
            shopFragment.finishWithSelection(selectPath, true);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the back button's id is handled; clicks on other views are ignored.
        if (id == R.id.iv_poster_shop_back) {
            if (shopFragment != null) {
                shopFragment.finishWithSelection(selectPath, true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_activity_poster_layout);
        Intent intent = getIntent();
        // Without an intent the fields keep their defaults: background type 0, with a null group
        // name and path.
        if (intent != null) {
            backgroundType = intent.getIntExtra("key-background-type",0);
            int selectPosition = intent.getIntExtra("selectPosition",-1);
            groupName = intent.getStringExtra("groupName");
            selectPath = intent.getStringExtra("selectPath");
        }

        backButton = findViewById(R.id.iv_poster_shop_back);
        LinearLayout llTop = findViewById(R.id.ll_splicing_top);

        backButton.setOnClickListener(this);
        final Window window = getWindow();
        //Cancel full screen
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int SDKVersion = Build.VERSION.SDK_INT;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View view = getWindow().getDecorView();
        int systemUiFlag = view.getSystemUiVisibility();
        // Dark icons are requested only for background 0 on M and later; backgroundType 1, for
        // example, keeps the existing flags and gets the black bar colors.
        if (SDKVersion >= android.os.Build.VERSION_CODES.M && backgroundType == 0) {
            systemUiFlag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (SDKVersion >= android.os.Build.VERSION_CODES.O) {
                systemUiFlag |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        }
        systemUiFlag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        view.setSystemUiVisibility(systemUiFlag);
        // Needed for the bar colors set below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(ColorUtils.getColor(this, backgroundType == 0 ? R.color.sticker_navigation_bar_color_white : R.color.sticker_navigation_bar_color_black));
        window.setStatusBarColor(ColorUtils.getColor(this, backgroundType == 0 ? R.color.sticker_status_bar_color_white : R.color.sticker_status_bar_color_black));
        if (SDKVersion >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Created unconditionally with this group and background; the remaining arguments are
        // fixed values.
        SplicingShopFragment fragment = SplicingShopFragment.newInstance(backgroundType, groupName, true, -1, -1, "", -1, false);
        shopFragment = fragment;
        // On recreation the restored fragment takes the new one's place in shopFragment, so exits
        // reach the fragment actually on screen; on first creation the new one is added.
        if (savedInstanceState != null && fragmentManager.findFragmentById(R.id.poster_shop_fragment) instanceof SplicingShopFragment) {
            shopFragment = (SplicingShopFragment) fragmentManager.findFragmentById(R.id.poster_shop_fragment);
        } else {
            fragmentTransaction.add(R.id.poster_shop_fragment, fragment);
            fragmentTransaction.commit();
        }


    }

    @Override
    public void onAction() {
        // Passes false as the second argument, where both back paths pass true.
        if (shopFragment != null) {
            shopFragment.finishWithSelection(selectPath, false);
        }
    }
}
