package app.ui.widgets;

import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fenvaro.photos.gallery.common.widget.CompatVideoView;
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

import y3.k_2;

/**
 * Runs one of two jobs, chosen by the constructor. Variant 0 forwards a media player info event.
 * Variant 1 fills the track view from the fragment's draft, observes the shared editor state and
 * scrolls to the current time.
 */
public final class TimelineRunnable implements Runnable {
    public final int variant;
    public final Object host;
    public final Object target;
    public final int firstInt;
    public final int secondInt;

    /**
     * host, target and the two ints are shared by both variants. run() casts them back to what
     * this constructor stored, so each constructor's variant must match its types.
     */
    public TimelineRunnable(CompatVideoView.InfoListener listener, MediaPlayer player, int what, int extra) {
        this.variant = 0;
        this.host = listener;
        this.target = player;
        this.firstInt = what;
        this.secondInt = extra;
    }

    /**
     * firstInt holds the text colour and secondInt the sticker colour. target holds the bindings,
     * not a player.
     */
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
            case 0: {
                CompatVideoView.InfoListener listener = (CompatVideoView.InfoListener) this.host;
                MediaPlayer player = (MediaPlayer) this.target;
                int what = this.firstInt;
                int extra = this.secondInt;
                listener.this$0.onInfoListener.onInfo(player, what, extra);
                return;
            }
            // Any variant other than 0 runs the track job.
            default: {
                TrackFragment fragment = (TrackFragment) this.host;
                int textColor = this.firstInt;
                int stickerColor = this.secondInt;
                EditorViewBindings bindings = (EditorViewBindings) this.target;
                TrackFragment.Companion companion = TrackFragment.Companion;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(bindings, "$this_run");
                Draft draft = fragment.draft;
                // With no draft no track items are built, but the observers and the scroll below
                // still run.
                if (draft != null) {
                    for (LayerItem item : draft.layerItems) {
                        TrackItem trackItem;
                        if (item instanceof TextLayerItem) {
                            // Only text layers are tested for. Every other layer is cast to
                            // StickerLayerItem, so any other LayerItem subtype throws
                            // ClassCastException.
                            trackItem = new TrackItem(((TextLayerItem) item).text, item.name, textColor);
                        } else {
                            // A sticker item starts with an empty ColorDrawable. Its image is
                            // requested below and delivered through a TrackDrawableTarget built
                            // over this item.
                            trackItem = new TrackItem(new ColorDrawable(), item.name, stickerColor);
                            EditorViewBindings mBinding = fragment.mBinding;
                            if (mBinding == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                                throw null;
                            }
                            TrackView trackView = (TrackView) mBinding.trackView;
                            Intrinsics.checkNotNullExpressionValue(trackView, "mBinding.trackView");
                            StickerLayerItem sticker = (StickerLayerItem) item;
                            Object model = sticker;
                            RequestBuilder<Drawable> builder = Glide.e(trackView.getContext()).f();
                            // Stickers that cannot load themselves are loaded from their source
                            if (!sticker.useItemAsModel) {
                                model = sticker.source;
                            }
                            RequestBuilder request = (RequestBuilder) ((RequestBuilder) builder.Z(model).g(k_2.b)).u(108, 108);
                            request.S(new TrackDrawableTarget(trackItem, trackView), null, request, s4.e_2.a);
                        }
                        long startTime = item.startTime;
                        // The end is the start plus the trimmed length. Start 2000, trimStart 500
                        // and trimEnd 3500 give an end of 5000.
                        long endTime = item.trimEnd - item.trimStart + startTime;
                        RectF bounds = new RectF();
                        // Times become pixels by dividing by time per pixel. At 10 per pixel, 2000
                        // to 5000 gives left 200 and right 500. Top and bottom stay 0.
                        bounds.left = item.startTime / ((TimeLineSeekBar) bindings.timeLineSeekBar).getTimePerPixel();
                        bounds.right = endTime / ((TimeLineSeekBar) bindings.timeLineSeekBar).getTimePerPixel();
                        trackItem.bounds = bounds;
                        ((TrackView) bindings.trackView).addTrackItem(trackItem, false);
                        // This map links each layer to its track item, so the selected layer's
                        // item can be found below.
                        fragment.trackItems.put(item, trackItem);
                    }
                    // This runs after every item is added, so the selected layer's item is already
                    // in the map.
                    LayerItem selectedLayer = fragment.selectedLayer;
                    if (selectedLayer != null) {
                        ((TrackView) bindings.trackView).setActiveTrackItem(fragment.trackItems.get(selectedLayer));
                    }
                }
                // This follows ViewModelProvider.get with its default key. A stored
                // EditorStateViewModel is reused. Otherwise the factory builds one, it is stored
                // under the key, and any entry it replaces is passed to b().
                ComponentActivity activity = fragment.requireActivity();
                EditorViewModelFactory factory = new EditorViewModelFactory();
                ViewModelStore store = activity.a0();
                String canonicalName = EditorStateViewModel.class.getCanonicalName();
                // Local and anonymous classes have no canonical name, and the key below needs one.
                if (canonicalName == null) {
                    throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
                }
                Class<EditorStateViewModel> modelClass = EditorStateViewModel.class;
                // This is the key format ViewModelProvider uses by default. Other get() calls for
                // this class on the same activity therefore share this instance.
                String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName;
                ViewModel viewModel = store.a.get(key);
                if (modelClass.isInstance(viewModel)) {
                    if ((Object) factory instanceof ViewModelProvider.OnRequeryFactory) {
                        ((ViewModelProvider.OnRequeryFactory) (Object) factory).onRequery(viewModel);
                    }
                } else {
                    viewModel = (Object) factory instanceof ViewModelProvider.KeyedFactory
                            ? ((ViewModelProvider.KeyedFactory) (Object) factory).create(key, EditorStateViewModel.class)
                            : factory.create(EditorStateViewModel.class);
                    ViewModel oldViewModel = store.a.put(key, viewModel);
                    if (oldViewModel != null) {
                        oldViewModel.b();
                    }
                }
                Intrinsics.checkNotNullExpressionValue(viewModel,
                        "ViewModelProvider(requireActivity(), ShareFactory())\n            .get(ShareViewModel::class.java)");
                (fragment.mShareViewModel = (EditorStateViewModel) viewModel).layerUpdates.f(fragment.t1(), new TrackObserver(fragment, 0));
                EditorStateViewModel mShareViewModel = fragment.mShareViewModel;
                if (mShareViewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mShareViewModel");
                    throw null;
                }
                mShareViewModel.timeUpdates.f(fragment.t1(), new TrackObserver(fragment, 1));
                float currentTime = fragment.currentTime;
                EditorViewBindings mBinding = fragment.mBinding;
                if (mBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                // The scroll target is in pixels. Only the difference from the last offset is
                // scrolled, and the new offset is then stored. Time 3000 at 10 per pixel gives
                // 300. From an offset of 120 it scrolls by 180.
                int scroll = (int) (currentTime / ((TimeLineSeekBar) mBinding.timeLineSeekBar).getTimePerPixel());
                EditorViewBindings mBinding2 = fragment.mBinding;
                if (mBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                ((TrackLayout) mBinding2.trackLayout).scrollBy(scroll - fragment.scrollOffset, 0);
                fragment.scrollOffset = scroll;
                return;
            }
        }
    }
}
