/*
 * Carries one of three deferred UI actions, selected by a kind code that each constructor fixes
 * along with a target and payload. run() casts the pair back by kind. Kind 11 shows an ad in a
 * view group, but only if the shared ads helper already holds a loaded ad. Kind 4 appends a clip
 * to a trim editor's list, refreshes the count label and enables export once the list reports any
 * items. Kind 3 labels a provider's export button and gives it a listener bound to a preview
 * fragment.
 */
package app.db;

import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.draft.DraftAdapter;
import app.draft.TrimEditorFragment;
import app.editor.ui3.CropFragmentBinding;
import app.preview.PlayerCallbacks;
import app.preview.PreviewFragment;

import com.fenvaro.videoeditor.vo.DraftItem;
import com.fenvaro.videoeditor.widget.ButtonProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import net.fenvaro.android.xmlparser.ads.AdsHelper;
import net.fenvaro.android.xmlparser.widget.dialog.AdDialog;


import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * Runs one of several deferred actions; {@link #kind} selects the action and the
 * types of {@link #target} and {@link #payload}.
 */
public final class UiDispatchRunnable implements Runnable {

    /**
     * Object the action works on; its class depends on kind.
     */
    @NonNull
    public final Object target;

    /**
     * Second object the action uses; its class also depends on kind.
     */
    @NonNull
    public final Object payload;

    /**
     * Fixed by the constructor. run() casts target and payload by this value; a value without its
     * own case does nothing.
     */
    public final int kind;

    /**
     * Kind 4: appends the clip to the fragment's clip list.
     */
    public UiDispatchRunnable(@NonNull TrimEditorFragment fragment, @NonNull DraftItem clip) {
        this.kind = 4;
        this.target = fragment;
        this.payload = clip;
    }

    /**
     * Kind 3: wires the provider's export button to the fragment.
     */
    public UiDispatchRunnable(@NonNull ButtonProvider buttonProvider,
                              @NonNull PreviewFragment fragment) {
        this.kind = 3;
        this.target = buttonProvider;
        this.payload = fragment;
    }

    /**
     * Kind 11: shows an ad inside the view group.
     */
    public UiDispatchRunnable(@NonNull AdDialog.AdCallback callback, @NonNull ViewGroup viewGroup) {
        this.kind = 11;
        this.target = callback;
        this.payload = viewGroup;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 11: {
                AdDialog.AdCallback callback = (AdDialog.AdCallback) this.target;
                ViewGroup viewGroup = (ViewGroup) this.payload;
                Objects.requireNonNull(callback);
                // With no loaded ad, nothing is shown and this run does not retry.
                if (AdsHelper.getInstance().loadedAd != null) {
                    callback.outer.showAd(viewGroup);
                }
                return;
            }







            case 4: {
                TrimEditorFragment trimEditorFragment = (TrimEditorFragment) this.target;
                DraftItem clip = (DraftItem) this.payload;

                // Each missing adapter or binding fails with UninitializedPropertyAccessException
                // naming the field; the throw null lines after them are never reached. The clip is
                // already in the list if a missing binding throws later.
                DraftAdapter draftAdapter = trimEditorFragment.clipAdapter;
                if (draftAdapter != null) {
                    draftAdapter.getMClipList().add(clip);
                    // The add comes first, so the last position is the new clip: growing from 2 to
                    // 3 items notifies position 2.
                    draftAdapter.notifyItemInserted(draftAdapter.getItemCount() - 1);
                    CropFragmentBinding cropFragmentBinding = trimEditorFragment.binding;
                    if (cropFragmentBinding != null) {
                        AppCompatTextView appCompatTextView = cropFragmentBinding.tvClip;

                        // The format receives one argument, the item count, which is read after
                        // the add so it includes the new clip.
                        String format = trimEditorFragment.getString(R.string.selected_clips);
                        Object[] objArr = new Object[1];
                        DraftAdapter draftAdapter2 = trimEditorFragment.clipAdapter;
                        if (draftAdapter2 != null) {
                            objArr[0] = draftAdapter2.getItemCount();
                            appCompatTextView.setText(String.format(format, Arrays.copyOf(objArr, 1)));
                            // With no provider, the label is updated but the export state is left
                            // unchanged.
                            ButtonProvider buttonProvider = trimEditorFragment.getButtonProvider();
                            if (buttonProvider != null) {
                                DraftAdapter draftAdapter3 = trimEditorFragment.clipAdapter;
                                if (draftAdapter3 != null) {
                                    // Export is enabled only while the adapter reports at least
                                    // one item.
                                    buttonProvider.setExportEnabled(draftAdapter3.getItemCount() > 0);
                                    return;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("mClipAdapter");
                                throw null;
                            }
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("mClipAdapter");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mClipAdapter");
                throw null;
            }

            case 3: {
                ButtonProvider buttonProvider = (ButtonProvider) target;
                PreviewFragment fragment = (PreviewFragment) payload;
                Button exportButton = buttonProvider.exportButton;
                if (exportButton != null) {
                    // The label is set only when the button exists, but the listener is replaced either
                    // way.
                    exportButton.setText(R.string.fenvaro_export);
                }
                // The listener is replaced whether or not the button exists.
                buttonProvider.listener = new PlayerCallbacks(fragment, 5);
                return;
            }


        }
    }
}
