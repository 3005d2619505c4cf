/*
 * Deferred actions on a detail page's views, each Runnable picking one of four steps by type. Type
 * 0 stops the video and swaps it for the static image view. Type 1 applies the fragment's
 * slide-show flag to the video view, and type 2 loads the full image from the item's Uri if it is
 * not loaded yet. Other types reveal the scalable image view. Every branch reads fragment state
 * when run executes, not at construction.
 */
package app.detail;

import kotlin.jvm.internal.Intrinsics;
import android.net.Uri;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.fenvaro.photos.gallery.common.widget.CompatVideoView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.fenvaro.photos.gallery.data.bean.MediaItem;

public final class VideoViewRunnable implements Runnable {
    public final int type;
    public final DetailFragment fragment;

    @Override
    public final void run() {
        switch (type) {
            case 0:
                {
                    DetailFragment fragment = this.fragment;
                    int i = DetailFragment.ZERO;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    // This run leaves mPendingStart and isCanAutoPlay true and mPendingPlay false.
                    // Other fragment code reads these flags.
                    fragment.mPendingStart = true;
                    fragment.isCanAutoPlay = true;
                    CompatVideoView videoView = fragment.mVideoView;
                    if (videoView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mVideoView");
                        throw null;
                    }
                    videoView.stop(true);
                    fragment.mPendingPlay = false;
                    // The same mVideoView is checked again as a TextureView, which CompatVideoView
                    // extends. It is then hidden with GONE (8), and the no-scale image view is
                    // shown with VISIBLE (0) in its place.
                    TextureView textureView = fragment.mVideoView;
                    if (textureView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mVideoView");
                        throw null;
                    }
                    textureView.setVisibility(8);
                    ImageView imageViewNoScale = fragment.imageViewNoScale;
                    if (imageViewNoScale == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("imageViewNoScale");
                        throw null;
                    }
                    imageViewNoScale.setVisibility(0);
                    return;
                }
            case 1:
                {
                    DetailFragment fragment = this.fragment;
                    int i = DetailFragment.ZERO;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    CompatVideoView videoView = fragment.mVideoView;
                    if (videoView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mVideoView");
                        throw null;
                    }
                    // mSlideShow is read when run executes, so the latest value applies even if it
                    // changed after this was queued.
                    videoView.setSlideShow(fragment.mSlideShow);
                    return;
                }
            case 2:
                {
                    DetailFragment fragment = this.fragment;
                    int i = DetailFragment.ZERO;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    // Skipped once mImageLoaded is set, or when there is no item or no Uri, so
                    // repeated runs do not reload the image.
                    if (!fragment.mImageLoaded) {
                        MediaItem mediaItem = fragment.mediaItem;
                        if (mediaItem != null) {
                            Uri uri = mediaItem.getUri();
                            if (uri != null) {
                                SubsamplingScaleImageView imageView = fragment.imageView;
                                if (imageView == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("imageView");
                                    throw null;
                                }
                                // The subsampling view reads the image itself from the Uri through
                                // ImageSource.uri.
                                imageView.setImage(ImageSource.uri(uri));
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    DetailFragment fragment = this.fragment;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    View imageView = fragment.imageView;
                    if (imageView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("imageView");
                        throw null;
                    }
                    // Only visibility changes, to VISIBLE (0); what the view shows is left as it
                    // is.
                    imageView.setVisibility(0);
                    return;
                }
        }
    }

    /**
     * Every branch stores the same fragment, so type affects only run.
     */
    public VideoViewRunnable(DetailFragment fragment, int type) {
        this.type = type;
        if (type != 1) {
            if (type != 2) {
                this.fragment = fragment;
                return;
            }
            this.fragment = fragment;
            return;
        }
        this.fragment = fragment;
    }
}
