/*
 * Inflates the row layout, finds its seven child views by id through require and keeps them,
 * together with the root, as final fields set once in the private constructor. inflate is the only
 * way to build the object, so every field is looked up exactly once per row, and getRoot hands
 * back the top view.
 */
package app.editor.ui3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * The views of layout/layout_item_audio, one row of the music list (a hand-written view binding).
 * matchView is the "use" button of a music file that is on the device and whole; mismatchView the
 * download button of one that isn't.
 */
public final class AudioItemBinding {
    public final ConstraintLayout root;
    public final AppCompatImageView ivCover;
    public final AppCompatImageView ivPlayState;
    public final ProgressBar pbLoading;
    public final AppCompatTextView tvTitle;
    public final AppCompatTextView tvDuration;
    public final AppCompatImageView matchView;
    public final AppCompatImageView mismatchView;

    private AudioItemBinding(ConstraintLayout root, AppCompatImageView ivCover, AppCompatImageView ivPlayState,
                             ProgressBar pbLoading, AppCompatTextView tvTitle, AppCompatTextView tvDuration,
                             AppCompatImageView matchView, AppCompatImageView mismatchView) {
        this.root = root;
        this.ivCover = ivCover;
        this.ivPlayState = ivPlayState;
        this.pbLoading = pbLoading;
        this.tvTitle = tvTitle;
        this.tvDuration = tvDuration;
        this.matchView = matchView;
        this.mismatchView = mismatchView;
    }

    /**
     * The found views reach the constructor in field order, with iv_use feeding matchView and
     * iv_download feeding mismatchView. Because the cast in require is unchecked and erased, a
     * view of another type fails with a ClassCastException here, where it is passed to the
     * constructor, rather than inside require.
     */
    public static AudioItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.layout_item_audio, parent, attachToParent);
        return new AudioItemBinding((ConstraintLayout) view, require(view, R.id.iv_cover), require(view, R.id.iv_play_state),
                require(view, R.id.pb_loading), require(view, R.id.tv_title), require(view, R.id.tv_duration),
                require(view, R.id.iv_use), require(view, R.id.iv_download));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T require(View root, int id) {
        View view = root.findViewById(id);
        // A missing id throws at once and names the resource. Without this, a null field would be
        // left to fail later, at its first use.
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return (T) view;
    }

    public View getRoot() {
        return root;
    }
}
