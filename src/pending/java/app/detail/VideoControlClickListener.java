/*
 * Click handlers for a detail page's video controls, all going through the fragment's pager
 * callback. Types 1 and 2 only request playback. Type 0 requests playback, then pauses a playing
 * video when looping is enabled, and any other type acts as a play/pause toggle. A missing
 * callback counts as looping disabled and skips the play request.
 */
package app.detail;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;

import com.fenvaro.photos.gallery.common.widget.CompatVideoView;
import com.fenvaro.photos.gallery.data.bean.VideoItem;

public final class VideoControlClickListener implements View.OnClickListener {
    public final int type;
    public final DetailFragment fragment;

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                {
                    DetailFragment fragment = this.fragment;
                    int i = DetailFragment.ZERO;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    // pagerCallback may be null; then no play request is made.
                    DetailPagerAdapter.PagerCallback callback = fragment.pagerCallback;
                    if (callback != null) {
                        callback.playVideo();
                    }
                    DetailPagerAdapter.PagerCallback callback2 = fragment.pagerCallback;
                    // The pause check runs after playVideo, so it sees whatever state that call
                    // left. It needs a callback with looping on and a VideoItem as the media.
                    if ((callback2 == null ? false : callback2.isLoopEnabled()) && fragment.mediaItem instanceof VideoItem) {
                        CompatVideoView videoView = fragment.mVideoView;
                        // mVideoView must already be set; otherwise Kotlin's
                        // uninitialized-property exception is thrown.
                        if (videoView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mVideoView");
                            throw null;
                        }
                        if (videoView.isPlaying()) {
                            CompatVideoView videoView2 = fragment.mVideoView;
                            if (videoView2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mVideoView");
                                throw null;
                            }
                            videoView2.pause();
                        }
                    }
                    return;
                }
            case 1:
                {
                    DetailFragment fragment = this.fragment;
                    int i = DetailFragment.ZERO;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    DetailPagerAdapter.PagerCallback callback = fragment.pagerCallback;
                    if (callback != null) {
                        callback.playVideo();
                    }
                    return;
                }
            // Same steps as type 1; only the type value tells the two apart.
            case 2:
                {
                    DetailFragment fragment = this.fragment;
                    int i = DetailFragment.ZERO;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    DetailPagerAdapter.PagerCallback callback = fragment.pagerCallback;
                    if (callback != null) {
                        callback.playVideo();
                    }
                    return;
                }
            default:
                {
                    DetailFragment fragment = this.fragment;
                    int i = DetailFragment.ZERO;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    DetailPagerAdapter.PagerCallback callback = fragment.pagerCallback;
                    // Works as a toggle: with looping on, a video item and playback running, the
                    // click pauses. In every other case, including a paused video or looping off,
                    // it asks the callback to play.
                    if ((callback == null ? false : callback.isLoopEnabled()) && fragment.mediaItem instanceof VideoItem) {
                        CompatVideoView videoView = fragment.mVideoView;
                        if (videoView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mVideoView");
                            throw null;
                        }
                        if (videoView.isPlaying()) {
                            CompatVideoView videoView2 = fragment.mVideoView;
                            if (videoView2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mVideoView");
                                throw null;
                            }
                            videoView2.pause();
                        }
                    } else {
                        // The callback is read again here, and a null callback makes the click do
                        // nothing.
                        DetailPagerAdapter.PagerCallback callback2 = fragment.pagerCallback;
                        if (callback2 != null) {
                            callback2.playVideo();
                        }
                    }
                    return;
                }
        }
    }

    /**
     * The type is stored as given; any value other than 0, 1 and 2 selects the toggle branch.
     */
    public VideoControlClickListener(DetailFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }
}
