/*
 * Deferred UI update that applies a boolean taken at construction when run is called. It either
 * sets the slide-show mode of a detail page's video view, or sets the selected state and label of
 * a video editor's time text.
 */
package app.detail;

import kotlin.jvm.internal.Intrinsics;

import com.fenvaro.photos.gallery.common.widget.CompatVideoView;
import com.fenvaro.videoeditor.ui.editor.VideoEditActivity;

import app.editor.ui3.VideoEditorViews;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * Runnable delivering one captured boolean to one of two targets. Each constructor fixes type
 * and target together, so the casts in run match. (ExoPlayer's own silence-skipping callback, a
 * third branch reading the library's private listener, is left to the library.)
 */
public final class DelayedVideoAction implements Runnable {
    public final int type;
    public final Object target;
    /**
     * Captured once at construction, so a later change in the caller's state does not affect a run
     * that is already queued.
     */
    public final boolean value;

    @Override
    public final void run() {
        switch (type) {
            case 0:
                {
                    DetailFragment fragment = (DetailFragment) this.target;
                    boolean slideShow = this.value;
                    int i = DetailFragment.ZERO;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    CompatVideoView videoView = fragment.videoView;
                    // If the fragment's videoView has not been set yet, run throws Kotlin's
                    // uninitialized-property exception rather than skipping the update.
                    if (videoView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("videoView");
                        throw null;
                    }
                    videoView.setSlideShow(slideShow);
                    return;
                }
            case 1:
                {
                    VideoEditActivity activity = (VideoEditActivity) this.target;
                    boolean selected = this.value;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    VideoEditorViews binding = activity.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                    binding.timeText.setSelected(selected);
                    VideoEditorViews binding2 = activity.binding;
                    if (binding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                    // Selected state and label switch together: true shows the duration string,
                    // false shows the trim-action string.
                    binding2.timeText.setText(selected ? R.string.fenvaro_duration : R.string.fenvaro_trim_action);
                    return;
                }
        }
    }

    /**
     * This constructor sets type 1 and the one below sets type 0. These are the only values type
     * can take, so the switch has no default branch.
     */
    public DelayedVideoAction(VideoEditActivity activity, boolean value) {
        type = 1;
        this.target = activity;
        this.value = value;
    }

    public DelayedVideoAction(DetailFragment fragment, boolean value) {
        type = 0;
        this.target = fragment;
        this.value = value;
    }
}
