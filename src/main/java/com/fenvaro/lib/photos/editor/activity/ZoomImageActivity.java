/*
 * Shows one image full screen for pinch zoom, with a shared-element transition in and out. A plain
 * ImageView, loaded by Glide from the "savePath" extra, stands in during the transition, while a
 * SubsamplingScaleImageView holds the zoomable image. When the window has a shared-element enter
 * transition, a ZoomTransitionListener is attached to it; otherwise the zoom view gets the image
 * at once and the plain view is hidden. Back and the clicks handled in onClick swap the two views
 * back before finishing. The "WHITE" style extra switches to light bars and a light background.
 */
package com.fenvaro.lib.photos.editor.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import compat.ColorUtils;

import app.editor.ui.ZoomCloseClickListener;
import app.editor.ui.ZoomTransitionListener;

import videoeditor.trimmer.videoeffects.glitch.R;

public class ZoomImageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Plain copy of the image, visible during transitions.
     */
    public ImageView animView;
    public SubsamplingScaleImageView imageView;
    public Toolbar toolbar;
    public String imagePath;
    public RelativeLayout mainLayout;
    public String styleType = "DEFAULT";
    public int tintColor;
    public int backgroundColor;

    /**
     * Swaps in the plain view before the default back handling, so the zoomable view is not what
     * shows while the activity closes.
     */
    @Override
    public void onBackPressed() {
        imageView.setVisibility(View.INVISIBLE);
        animView.setVisibility(View.VISIBLE);
        super.onBackPressed();

    }

    /**
     * Tapping the back area or the image itself closes the same way as back; finishAfterTransition
     * lets the return transition run first.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ll_zoom_back) {
            imageView.setVisibility(View.INVISIBLE);
            animView.setVisibility(View.VISIBLE);
            finishAfterTransition();

        }else if(v.getId() == R.id.zoom_image_view) {
            imageView.setVisibility(View.INVISIBLE);
            animView.setVisibility(View.VISIBLE);
            finishAfterTransition();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Content transitions must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity_zoom_image);

        animView = (ImageView) findViewById(R.id.iv_anim);
        imageView = (SubsamplingScaleImageView) findViewById(R.id.zoom_image_view);
        imageView.setOnClickListener(this);
        toolbar = (Toolbar) findViewById(R.id.editor_zoom_back);
        LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_zoom_back);
        llBack.setOnClickListener(this);
        mainLayout = (RelativeLayout) findViewById(R.id.rl_zoom_main);

        Intent intent = getIntent();
        if (intent != null) {
            imagePath = intent.getStringExtra("savePath");
            // A missing extra leaves styleType null, which is neither "WHITE" nor "DEFAULT": the
            // colours stay 0, but the non-default styling below still applies.
            styleType = intent.getStringExtra("key_style_type");
            if ("WHITE".equals(styleType)) {
                tintColor = getResources().getColor(R.color.editor_white_mode_color);
                backgroundColor = getResources().getColor(R.color.editor_white);
            }
        }

        // Glide is not started for an empty path or for an activity that is going away.
        if (!TextUtils.isEmpty(imagePath) && !isDestroyed() && !isFinishing()) {
            Glide
                    .with(this)
                    .load(imagePath)
                    .into(animView);
        }

        getResources().getDimensionPixelOffset(R.dimen.editor_zoom_image_padding_left);
        if (!"DEFAULT".equals(styleType)) {
            // Non-default styles tint the toolbar's navigation icon, when it has one.
            Drawable navigationIcon = toolbar.getNavigationIcon();
            if(navigationIcon != null){
                navigationIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }
            mainLayout.setBackgroundColor(backgroundColor);
        }

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View content = getWindow().getDecorView();
        // LAYOUT_STABLE is ORed into the existing flags here.
        content.setSystemUiVisibility(content.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if("DEFAULT".equals(styleType)) {
            window.setNavigationBarColor(ColorUtils.getColor(this, R.color.editor_colorSaveBg));
            window.setStatusBarColor(ColorUtils.getColor(this, R.color.editor_colorSaveBg));
        } else {
            // This assignment replaces all system UI flags, including the LAYOUT_STABLE set above,
            // with light status and navigation bars.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setNavigationBarColor(backgroundColor);
            window.setStatusBarColor(backgroundColor);
        }

        toolbar.setNavigationOnClickListener(new ZoomCloseClickListener(this));
        // Caps zoom at a scale of 3.
        imageView.setMaxScale(3f);

        // With an enter transition, the zoom view gets no image here and the listener is attached
        // instead. Without one, the image loads now and the plain copy is removed from layout with
        // GONE.
        if(getWindow() != null && getWindow().getSharedElementEnterTransition() != null) {
            getWindow().getSharedElementEnterTransition().addListener(new ZoomTransitionListener(this));
        } else {
            imageView.setImage(ImageSource.uri(imagePath));
            animView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
