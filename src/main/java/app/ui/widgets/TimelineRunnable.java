/*
 * Fills the editor's track view from the fragment's draft, then connects the fragment to the
 * activity's shared editor state and scrolls the timeline to the current play time. Each layer
 * item becomes one TrackItem: text layers carry their text, and other layers get an empty
 * ColorDrawable that a Glide request later replaces through TrackDrawableTarget. Item times are
 * turned into pixel bounds with the seek bar's time per pixel. Each layer and its track item are
 * stored in the fragment's map so the active layer can be marked. The final scroll uses the
 * fragment's stored scroll offset and then updates it.
 */
package app.ui.widgets;

import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fenvaro.videoeditor.vo.Draft;
import com.fenvaro.videoeditor.vo.LayerItem;
import com.fenvaro.videoeditor.vo.StickerLayerItem;
import com.fenvaro.videoeditor.vo.TextLayerItem;
import com.fenvaro.videoeditor.widget.view.timeline.TimeLineSeekBar;
import com.fenvaro.videoeditor.widget.view.track.TrackLayout;
import com.fenvaro.videoeditor.widget.view.track.TrackView;

import app.editor.track.TrackFragment;
import app.editor.track.TrackObserver;
import app.editor.ui3.EditorViewBindings;
import app.editor2.TrackDrawableTarget;
import app.editor4.EditorStateViewModel;
import app.editor4.EditorViewModelFactory;
import track.TrackItem;
import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Runs the track job (variant 1; variant 0, the video view's own info post, is done by the
 * written CompatVideoView itself): fills the track view from the fragment's draft, observes the
 * shared editor state and scrolls to the current time.
 */
public final class TimelineRunnable implements Runnable {
    /**
     * Always 1 from the only constructor; run has just a default branch, so every value takes the
     * track path.
     */
    public final int variant;
    /**
     * Held as Object and cast back in run: host to TrackFragment, target to EditorViewBindings.
     */
    public final Object host;
    public final Object target;
    /**
     * Colour for text track items; secondInt is the colour for all other layer items.
     */
    public final int firstInt;
    public final int secondInt;

    public TimelineRunnable(TrackFragment fragment, int textColor, int stickerColor, EditorViewBindings bindings) {
        this.variant = 1;
        this.host = fragment;
        this.firstInt = textColor;
        this.secondInt = stickerColor;
        this.target = bindings;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.variant) {
            default: {
                TrackFragment fragment = (TrackFragment) this.host;
                int textColor = this.firstInt;
                int stickerColor = this.secondInt;
                EditorViewBindings bindings = (EditorViewBindings) this.target;
                TrackFragment.Companion companion = TrackFragment.Companion;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(bindings, "$this_run");
                Draft draft = fragment.getDraft();
                // With no draft, no track items are built, but the view model observers and the
                // scroll below still run.
                if (draft != null) {
                    for (LayerItem item : draft.layerItems) {
                        TrackItem trackItem;
                        if (item instanceof TextLayerItem) {
                            trackItem = new TrackItem(((TextLayerItem) item).getText(), item.getLayerIndex(), textColor);
                        } else {
                            // Non-text items start with an empty ColorDrawable as a placeholder
                            // until the Glide request below delivers a drawable.
                            trackItem = new TrackItem(new ColorDrawable(), item.getLayerIndex(), stickerColor);
                            EditorViewBindings mBinding = fragment.binding;
                            if (mBinding == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                                throw null;
                            }
                            TrackView trackView = (TrackView) mBinding.extraFive;
                            Intrinsics.checkNotNullExpressionValue(trackView, "binding.trackView");
                            // Every non-text layer item is cast to StickerLayerItem, so any other
                            // LayerItem subtype would throw ClassCastException here.
                            StickerLayerItem sticker = (StickerLayerItem) item;
                            Object model = sticker;
                            RequestBuilder<Drawable> builder = Glide.with(trackView.getContext()).asDrawable();
                            // Stickers that cannot load themselves are loaded from their source
                            if (!sticker.getFlip()) {
                                // With getFlip false, the sticker path is the Glide model; with
                                // true, the StickerLayerItem itself is passed to load.
                                model = sticker.getStickerPath();
                            }
                            // Skips the disk cache and requests a 108 by 108 image for the track
                            // thumbnail.
                            RequestBuilder<Drawable> request = builder.load(model).diskCacheStrategy(DiskCacheStrategy.NONE).override(108, 108);
                            request.into(new TrackDrawableTarget(trackItem, trackView));
                        }
                        long startTime = item.getStartTime();
                        // The end is the start plus the kept length. Start 2000, endTime 500
                        // and maxDuration 3500 give an end of 5000.
                        long endTime = item.getMaxDuration() - item.getEndTime() + startTime;
                        RectF bounds = new RectF();
                        // Times are divided by the seek bar's time per pixel: at 10 per pixel,
                        // start 2000 and end 5000 span pixels 200 to 500.
                        bounds.left = item.getStartTime() / ((TimeLineSeekBar) bindings.extraFour).getTimePerPixel();
                        bounds.right = endTime / ((TimeLineSeekBar) bindings.extraFour).getTimePerPixel();
                        trackItem.bounds = bounds;
                        ((TrackView) bindings.extraFive).addTrackItem(trackItem, false);
                        // The map links each layer to its track item; it is used right after to
                        // find the active one.
                        fragment.getTrackItemMap().put(item, trackItem);
                    }
                    LayerItem selectedLayer = fragment.getActiveLayerItem();
                    // If the active layer has no entry in the map, get returns null and that null
                    // is passed to setActiveTrackItem.
                    if (selectedLayer != null) {
                        ((TrackView) bindings.extraFive).setActiveTrackItem(fragment.getTrackItemMap().get(selectedLayer));
                    }
                }
                // The activity's shared EditorStateViewModel under ViewModelProvider's default key:
                // other get() calls for this class on the same activity share this instance.
                FragmentActivity activity = fragment.requireActivity();
                ViewModel viewModel = new ViewModelProvider(activity, new EditorViewModelFactory()).get(EditorStateViewModel.class);
                Intrinsics.checkNotNullExpressionValue(viewModel,
                        "ViewModelProvider(requireActivity(), ShareFactory())\n            .get(ShareViewModel::class.java)");
                (fragment.shareViewModel = (EditorStateViewModel) viewModel).getDurationValue().observe(fragment.getViewLifecycleOwner(), new TrackObserver(fragment, 0));
                EditorStateViewModel mShareViewModel = fragment.shareViewModel;
                if (mShareViewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mShareViewModel");
                    throw null;
                }
                mShareViewModel.getStateResult().observe(fragment.getViewLifecycleOwner(), new TrackObserver(fragment, 1));
                float currentTime = fragment.getCurrentPlayTime();
                EditorViewBindings mBinding = fragment.binding;
                if (mBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                // Pixel position of the play head, truncated: play time 3000 at 10 per pixel gives
                // 300.
                int scroll = (int) (currentTime / ((TimeLineSeekBar) mBinding.extraFour).getTimePerPixel());
                EditorViewBindings mBinding2 = fragment.binding;
                if (mBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                ((TrackLayout) mBinding2.alpha).scrollBy(scroll - fragment.getScrollOffset(), 0);
                fragment.setScrollOffset(scroll);
                return;
            }
        }
    }
}
