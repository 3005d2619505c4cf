/*
 * bind takes an already inflated theme cell, casts it to its ConstraintLayout root and fetches
 * seven children through Views.require, which throws naming any missing id. Two of the children
 * show the theme: its cover and title. The other five are the download group: the frame, its
 * background, the icon, the progress bar and the percentage label. All fields are final and set
 * once, so a holder can keep the binding and reach each view with no further lookups.
 */
package videoeditor.trimmer.videoeffects.glitch.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * The views of layout/layout_item_theme, one theme of the theme panel (a hand-written view binding):
 * its cover and title, and over the cover the download button with its progress.
 */
public final class LayoutItemThemeBinding {
    public final ConstraintLayout root;
    public final AppCompatImageView themeCoverImageView;
    public final AppCompatTextView themeTitleTextView;
    public final FrameLayout downloadLayout;
    public final View downloadBgView;
    public final AppCompatImageView downloadImageView;
    public final ProgressBar downloadProgressBar;
    public final AppCompatTextView downloadProgressTextView;

    private LayoutItemThemeBinding(ConstraintLayout root, AppCompatImageView themeCoverImageView,
                                   AppCompatTextView themeTitleTextView, FrameLayout downloadLayout, View downloadBgView,
                                   AppCompatImageView downloadImageView, ProgressBar downloadProgressBar,
                                   AppCompatTextView downloadProgressTextView) {
        this.root = root;
        this.themeCoverImageView = themeCoverImageView;
        this.themeTitleTextView = themeTitleTextView;
        this.downloadLayout = downloadLayout;
        this.downloadBgView = downloadBgView;
        this.downloadImageView = downloadImageView;
        this.downloadProgressBar = downloadProgressBar;
        this.downloadProgressTextView = downloadProgressTextView;
    }

    public static LayoutItemThemeBinding bind(View view) {
        // Each lookup's type is inferred from the constructor parameter at the same position, so
        // the ids must stay in parameter order; a view of another class fails with
        // ClassCastException here in bind.
        return new LayoutItemThemeBinding((ConstraintLayout) view,
                Views.require(view, R.id.iv_theme_cover), Views.require(view, R.id.tv_theme_title),
                Views.require(view, R.id.layout_download), Views.require(view, R.id.view_download_bg),
                Views.require(view, R.id.iv_download), Views.require(view, R.id.pb_download),
                Views.require(view, R.id.tv_download_progress));
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
