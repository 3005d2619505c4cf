/*
 * Handles clicks on GalleryDetailFragment controls by calling back into that fragment, either
 * calling exitDetail or stopping its mSlideController depending on the kind fixed at construction.
 */
package app.detail;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 1 stops the slide controller when one exists and otherwise does nothing. Kind 0 and every
 * other value both run exitDetail.
 */
public final class ViewActionClickListener implements View.OnClickListener {
    // Selects which action this listener performs; set by the constructor.
    public final int kind;

    /**
     * The fragment every branch calls into. The constructor stores it without a check, so a null
     * fragment fails only on click, at checkNotNullParameter.
     */
    public final GalleryDetailFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                GalleryDetailFragment galleryDetailFragment = this.fragment;
                int initialPage = GalleryDetailFragment.INITIAL_PAGE;
                Intrinsics.checkNotNullParameter(galleryDetailFragment, "this$0");
                galleryDetailFragment.exitDetail();
                return;
            }
            case 1: {
                GalleryDetailFragment galleryDetailFragment = this.fragment;
                int initialPage = GalleryDetailFragment.INITIAL_PAGE;
                Intrinsics.checkNotNullParameter(galleryDetailFragment, "this$0");
                // mSlideController is read at each click, so a controller set or cleared after
                // construction is still seen.
                AutoPlayController autoPlayController = galleryDetailFragment.mSlideController;
                if (autoPlayController != null) {
                    autoPlayController.stop();
                    return;
                }
                return;
            }
            default: {
                GalleryDetailFragment galleryDetailFragment = this.fragment;
                int initialPage = GalleryDetailFragment.INITIAL_PAGE;
                Intrinsics.checkNotNullParameter(galleryDetailFragment, "this$0");
                galleryDetailFragment.exitDetail();
                return;
            }
        }
    }

    /**
     * Both arguments are kept exactly as given, with no range or null check.
     */
    public ViewActionClickListener(GalleryDetailFragment galleryDetailFragment, int kind) {
        this.kind = kind;
        this.fragment = galleryDetailFragment;
    }
}
