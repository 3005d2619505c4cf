package app.db;

import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import cc.c0_2;

import app.animation.AnimatedViewHolder;
import app.animation.BaseItemAnimator;
import app.draft.DraftAdapter;
import app.draft.TrimEditorFragment;
import app.editor.ui3.CropFragmentBinding;
import app.preview.PlayerCallbacks;
import app.preview.PreviewFragment;

import com.fenvaro.photos.gallery.common.widget.CompatVideoView;
import com.fenvaro.videoeditor.vo.DraftItem;
import com.fenvaro.videoeditor.widget.ButtonProvider;

import decoder.DecoderCounterSet;

import extractor.SeekIndex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

import net.fenvaro.android.xmlparser.ads.AdsHelper;
import net.fenvaro.android.xmlparser.widget.dialog.AdDialog;

import renderer.RendererListener;

import video.VideoDimensions;
import video.VideoListener;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * Runs one of several deferred actions; {@link #kind} selects the action and the
 * types of {@link #target} and {@link #payload}.
 */
public final class UiDispatchRunnable implements Runnable {

    @NonNull
    public final Object target;

    @NonNull
    public final Object payload;

    /**
     * Fixed by the constructor. run() casts target and payload by this value. Kind 0, or any value
     * without its own case, runs the default branch.
     */
    public final int kind;

    public UiDispatchRunnable(@NonNull TrimEditorFragment fragment, @NonNull DraftItem clip) {
        this.kind = 4;
        this.target = fragment;
        this.payload = clip;
    }

    public UiDispatchRunnable(@NonNull BaseItemAnimator animator, @NonNull ArrayList additions) {
        this.kind = 1;
        this.target = animator;
        this.payload = additions;
    }

    public UiDispatchRunnable(@NonNull CompatVideoView.PreparedHandler handler, @NonNull MediaPlayer mediaPlayer) {
        this.kind = 2;
        this.target = handler;
        this.payload = mediaPlayer;
    }

    public UiDispatchRunnable(@NonNull ButtonProvider buttonProvider,
                              @NonNull PreviewFragment fragment) {
        this.kind = 3;
        this.target = buttonProvider;
        this.payload = fragment;
    }

    public UiDispatchRunnable(@NonNull RendererListener.Dispatcher dispatcher, @NonNull DecoderCounterSet counters) {
        this.kind = 6;
        this.target = dispatcher;
        this.payload = counters;
    }

    public UiDispatchRunnable(@NonNull RendererListener.Dispatcher dispatcher, @NonNull String decoderName) {
        this.kind = 5;
        this.target = dispatcher;
        this.payload = decoderName;
    }

    public UiDispatchRunnable(@NonNull com.google.android.exoplayer2.source.m_2 mediaPeriod,
                              @NonNull SeekIndex seekIndex) {
        this.kind = 8;
        this.target = mediaPeriod;
        this.payload = seekIndex;
    }

    public UiDispatchRunnable(@NonNull com.google.android.exoplayer2.drm.e_2.a_2 entry, @NonNull com.google.android.exoplayer2.drm.e_2 listener) {
        this.kind = 7;
        this.target = entry;
        this.payload = listener;
    }

    public UiDispatchRunnable(@NonNull AdDialog.AdCallback callback, @NonNull ViewGroup viewGroup) {
        this.kind = 11;
        this.target = callback;
        this.payload = viewGroup;
    }

    public UiDispatchRunnable(@NonNull VideoListener.Dispatcher dispatcher, @NonNull VideoDimensions dimensions) {
        this.kind = 9;
        this.target = dispatcher;
        this.payload = dimensions;
    }

    public UiDispatchRunnable(@NonNull VideoListener.Dispatcher dispatcher, @NonNull Exception error) {
        this.kind = 10;
        this.target = dispatcher;
        this.payload = error;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 11: {
                AdDialog.AdCallback callback = (AdDialog.AdCallback) this.target;
                ViewGroup viewGroup = (ViewGroup) this.payload;
                Objects.requireNonNull(callback);
                // Checks for a loaded ad when this runs, not when it was posted; with none loaded
                // nothing is shown.
                if (AdsHelper.getInstance().loadedAd != null) {
                    callback.outer.showAd(viewGroup);
                }
                return;
            }

            case 10: {
                VideoListener.Dispatcher dispatcher = (VideoListener.Dispatcher) this.target;
                Exception error = (Exception) this.payload;

                VideoListener owner = dispatcher.listener;
                int SDK_INT = c0_2.a;
                owner.onError(error);
                return;
            }

            case 9: {
                VideoListener.Dispatcher dispatcher = (VideoListener.Dispatcher) this.target;
                VideoDimensions dimensions = (VideoDimensions) this.payload;

                VideoListener owner = dispatcher.listener;
                int SDK_INT = c0_2.a;
                owner.onDimensionsChanged(dimensions);
                return;
            }

            case 8: {
                com.google.android.exoplayer2.source.m_2 mediaPeriod = (com.google.android.exoplayer2.source.m_2) this.target;
                SeekIndex seekIndex = (SeekIndex) this.payload;

                // N receives the passed index only while x is null; otherwise an unseekable index
                // with 0 takes its place. O and the u() call below still use the passed index's
                // duration and isSeekable().
                mediaPeriod.N = (mediaPeriod.x == null) ? seekIndex : new SeekIndex.Unseekable(-9223372036854775807L, 0L);
                mediaPeriod.O = seekIndex.durationUs();
                // P is true only when U is -1 and the duration equals the constant above. Q
                // follows P: 7 when true, 1 otherwise.
                mediaPeriod.P = mediaPeriod.U == -1L && seekIndex.durationUs() == -9223372036854775807L;
                mediaPeriod.Q = mediaPeriod.P ? 7 : 1;
                ((com.google.android.exoplayer2.source.n_2) mediaPeriod.g).u(mediaPeriod.O, seekIndex.isSeekable(), mediaPeriod.P);
                // x() runs only while K is false.
                if (!mediaPeriod.K) {
                    mediaPeriod.x();
                }
                return;
            }

            case 7: {
                com.google.android.exoplayer2.drm.e_2.a_2 entry = (com.google.android.exoplayer2.drm.e_2.a_2) this.target;
                com.google.android.exoplayer2.drm.e_2 listener = (com.google.android.exoplayer2.drm.e_2) this.payload;

                listener.J(entry.a, entry.b);
                return;
            }

            case 6: {
                RendererListener.Dispatcher dispatcher = (RendererListener.Dispatcher) this.target;
                DecoderCounterSet counters = (DecoderCounterSet) this.payload;

                RendererListener owner = dispatcher.listener;
                int SDK_INT = c0_2.a;
                owner.onEnabled(counters);
                return;
            }

            case 5: {
                RendererListener.Dispatcher dispatcher = (RendererListener.Dispatcher) this.target;
                String decoderName = (String) this.payload;

                RendererListener owner = dispatcher.listener;
                int SDK_INT = c0_2.a;
                owner.onDecoderReleased(decoderName);
                return;
            }

            case 4: {
                TrimEditorFragment trimEditorFragment = (TrimEditorFragment) this.target;
                DraftItem clip = (DraftItem) this.payload;

                // Every nullable field is checked where it is read. A null clipAdapter or binding
                // ends in throw null after the preceding call.
                DraftAdapter draftAdapter = trimEditorFragment.clipAdapter;
                if (draftAdapter != null) {
                    draftAdapter.clips.add(clip);
                    draftAdapter.y(draftAdapter.t());
                    CropFragmentBinding cropFragmentBinding = trimEditorFragment.binding;
                    if (cropFragmentBinding != null) {
                        AppCompatTextView appCompatTextView = (AppCompatTextView) cropFragmentBinding.selectedCountText;

                        String format = trimEditorFragment.r1(R.string.selected_clips);
                        Object[] objArr = new Object[1];
                        DraftAdapter draftAdapter2 = trimEditorFragment.clipAdapter;
                        if (draftAdapter2 != null) {
                            objArr[0] = draftAdapter2.t();
                            // Example: with three clips, the selected_clips format gets 3 as its
                            // only argument.
                            appCompatTextView.setText(String.format(format, Arrays.copyOf(objArr, 1)));
                            ButtonProvider buttonProvider = trimEditorFragment.buttonProvider;
                            if (buttonProvider != null) {
                                DraftAdapter draftAdapter3 = trimEditorFragment.clipAdapter;
                                if (draftAdapter3 != null) {
                                    // Export is enabled only while at least one clip is in the
                                    // adapter.
                                    buttonProvider.setExportEnabled(draftAdapter3.t() > 0);
                                    return;
                                }
                                hi.i_2.l("mClipAdapter");
                                throw null;
                            }
                            // A null buttonProvider only skips the export toggle; the count text
                            // is already updated.
                            return;
                        }
                        hi.i_2.l("mClipAdapter");
                        throw null;
                    }
                    hi.i_2.l("mBinding");
                    throw null;
                }
                hi.i_2.l("mClipAdapter");
                throw null;
            }

            case 3: {
                ButtonProvider buttonProvider = (ButtonProvider) target;
                PreviewFragment fragment = (PreviewFragment) payload;
                Button exportButton = buttonProvider.exportButton;
                if (exportButton != null) {
                    // The label is set only when the button exists, but action is replaced either
                    // way.
                    exportButton.setText(R.string.fenvaro_export);
                }
                buttonProvider.action = new PlayerCallbacks(fragment, 5);
                return;
            }

            case 2: {
                CompatVideoView.PreparedHandler handler = (CompatVideoView.PreparedHandler) this.target;
                MediaPlayer mediaPlayer = (MediaPlayer) this.payload;

                // The listener is read when this runs, so the one set at that moment receives the
                // callback.
                handler.outer.onPreparedListener.onPrepared(mediaPlayer);
                return;
            }

            case 1: {
                BaseItemAnimator baseItemAnimator = (BaseItemAnimator) this.target;
                ArrayList<RecyclerView.b0_2> arrayList = (ArrayList<RecyclerView.b0_2>) this.payload;

                Iterator<RecyclerView.b0_2> iterator;
                // Same claim as for moves: only a batch still in pendingAdditions starts, so a
                // second run does nothing.
                if (baseItemAnimator.pendingAdditions.remove(arrayList)) {
                    iterator = arrayList.iterator();
                    while (iterator.hasNext()) {
                        RecyclerView.b0_2 next = iterator.next();
                        hi.i_2.d(next, "holder");
                        // Holders implementing AnimatedViewHolder run their own add animation with
                        // a DefaultAddListener; all others use startAddAnimation.
                        if (next instanceof AnimatedViewHolder) {
                            ((AnimatedViewHolder) next).animateAdd(next, baseItemAnimator.new DefaultAddListener(next));
                        } else {
                            baseItemAnimator.startAddAnimation(next);
                        }
                        // Every holder is tracked in addAnimations, whichever path started it.
                        baseItemAnimator.addAnimations.add(next);
                    }
                    arrayList.clear();
                }
                return;
            }

            default: {
                androidx.room.b_2 roomTarget = (androidx.room.b_2) this.target;
                // The payload must be a String; it is passed with an empty argument list.
                roomTarget.a.a((String) this.payload, Collections.<Object>emptyList());
                return;
            }
        }
    }
}
