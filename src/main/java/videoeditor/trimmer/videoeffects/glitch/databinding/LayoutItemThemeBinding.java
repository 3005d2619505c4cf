package videoeditor.trimmer.videoeffects.glitch.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The views of layout/layout_item_theme, one theme of the theme panel (a hand-written view binding). */
public final class LayoutItemThemeBinding {
    public final ConstraintLayout root;
    public final AppCompatImageView themeCoverImageView;
    public final AppCompatTextView themeTitleTextView;
    public final AppCompatImageView downloadImageView;

    private LayoutItemThemeBinding(ConstraintLayout root, AppCompatImageView themeCoverImageView,
                                   AppCompatTextView themeTitleTextView, AppCompatImageView downloadImageView) {
        this.root = root;
        this.themeCoverImageView = themeCoverImageView;
        this.themeTitleTextView = themeTitleTextView;
        this.downloadImageView = downloadImageView;
    }

    public static LayoutItemThemeBinding bind(View view) {
        return new LayoutItemThemeBinding((ConstraintLayout) view,
                Views.require(view, R.id.iv_theme_cover), Views.require(view, R.id.tv_theme_title),
                Views.require(view, R.id.iv_download));
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
