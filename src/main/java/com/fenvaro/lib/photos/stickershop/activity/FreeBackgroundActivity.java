/*
 * Hosts the free background shop. It reads the background type and the selected position from the
 * starting intent, styles the system bars light or dark by that type, and shows a
 * FreeStickerShopFragment. Back press passes the fragment's chosen position back as the result,
 * while the back icon just finishes without setting one.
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

import compat.ColorUtils;

import sticker.shop.FreeStickerShopFragment;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * @描述: 自由背景商店
 */

public class FreeBackgroundActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in onCreate, or taken from the container after recreation; back press does nothing
     * while it is null.
     */
    public FreeStickerShopFragment stickerFragment;

    /**
     * 0 gives light bars with white colors; any other value gives black colors.
     */
    public int backgroundType = 0;

    @Override
    public void onBackPressed() {
        // A result is set only when no result was set yet (isDownloading is false), a position was chosen and getActivity() is
        // non-null. It carries selectPosition under "freePosition" with RESULT_OK. getActivity().finish()
        // runs either way, and super is never called.
        if (stickerFragment != null) {
            if (!stickerFragment.isDownloading && stickerFragment.selectPosition != -1 && stickerFragment.getActivity() != null) {
                Intent intent = new Intent();
                intent.putExtra("freePosition", stickerFragment.selectPosition);
                stickerFragment.getActivity().setResult(RESULT_OK, intent);
            }
            stickerFragment.getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_free_shop_back) {
            // Finishes without setResult, so no freePosition is returned.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sticker_activity_free_background);

        AppCompatImageView ivStickerShopBack = findViewById(R.id.iv_free_shop_back);
        ivStickerShopBack.setOnClickListener(this);

        Intent intent = getIntent();

        // Stays -1, meaning no selection, when there is no intent; it is the starting selection
        // for a newly created fragment.
        int selectPosition = -1;
        if (intent != null) {
            backgroundType = intent.getIntExtra("key-background-type", 0);
            selectPosition = intent.getIntExtra("selectPosition", -1);
        }

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int currentApiVersion = Build.VERSION.SDK_INT;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decorView = getWindow().getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        // Dark bar icons require API 23 for the status bar and API 26 for the navigation bar.
        if (currentApiVersion >= Build.VERSION_CODES.M && (backgroundType == 0)) {
            uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (currentApiVersion >= Build.VERSION_CODES.O) {
                uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        }
        // These layout flags let content extend under both system bars, whose colors are set next.
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(ColorUtils.getColor(this, (backgroundType == 0) ? R.color.sticker_navigation_bar_color_white : R.color.sticker_navigation_bar_color_black));
        window.setStatusBarColor(ColorUtils.getColor(this, (backgroundType == 0) ? R.color.sticker_status_bar_color_white : R.color.sticker_status_bar_color_black));

        // From API 28, short-edges mode lets the window use display cutout areas.
        if (currentApiVersion >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            // For niche of display
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }

        FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
        // After recreation the existing fragment is reused instead of adding a second one, and the
        // transaction committed below is then empty.
        if (savedInstanceState != null && fm.findFragmentById(R.id.sticker_shop_fragment) instanceof FreeStickerShopFragment) {
            stickerFragment = (FreeStickerShopFragment) fm.findFragmentById(R.id.sticker_shop_fragment);
        } else {
            // newInstance receives the background type and the starting selection; the other
            // arguments are fixed values.
            transaction.add(R.id.sticker_shop_fragment, stickerFragment = FreeStickerShopFragment.newInstance(backgroundType, selectPosition, true, -1, -1, "", -1, false));
        }
        transaction.commit();

    }
}
