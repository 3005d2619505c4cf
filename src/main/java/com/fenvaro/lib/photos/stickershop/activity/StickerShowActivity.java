/*
 * Shows a single StickerDetailFragment for the group named in the intent, without the shop list.
 * onCreate styles the system bars from the background type, then finishes at once if no group name
 * was supplied. The fragment is added only on first creation, and onAction closes the whole
 * activity.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.editor.callbacks.ActionCallback;
import compat.ColorUtils;
import sticker.shop.StickerDetailFragment;

import videoeditor.trimmer.videoeffects.glitch.R;

public class StickerShowActivity extends AppCompatActivity implements ActionCallback  {
    public int backgroundType = 0;
    /**
     * Required: a null value here makes onCreate finish the activity.
     */
    public String groupName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_activity_show_layout);

        Intent intent = getIntent();
        if (intent != null) {
            backgroundType = intent.getIntExtra("key-background-type", 0);
            groupName = intent.getStringExtra("key-group-name");
        }

        final Window window = getWindow();
        //Cancel full screen
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int SDKVersion = Build.VERSION.SDK_INT;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View view = getWindow().getDecorView();
        int systemUiFlag = view.getSystemUiVisibility();
        // Dark icons only for background 0 on M and later; other values get the black bar colors
        // below.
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
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(ColorUtils.getColor(this, backgroundType == 0 ? R.color.sticker_navigation_bar_color_white : R.color.sticker_navigation_bar_color_black));
        window.setStatusBarColor(ColorUtils.getColor(this, backgroundType == 0 ? R.color.sticker_status_bar_color_white : R.color.sticker_status_bar_color_black));

        // On P and later, lets the window extend into a display cutout on the short edges.
        if (SDKVersion >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // A null group name still runs the window setup above before finish is called.
        if (groupName != null) {
            // On recreation the restored detail fragment is already in show_container, so
            // returning here avoids a second copy.
            if (savedInstanceState != null) {
                return;
            }
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.show_container, StickerDetailFragment.newInstance(backgroundType, groupName));
            fragmentTransaction.commit();
        } else {
            finish();
        }
    }

    @Override
    public void onAction() {
        // Closes the activity rather than popping, since the detail is the screen's only content
        // and was not put on a back stack.
        finish();
    }
}
