/*
 * Observer whose mode, fixed at construction, picks one of two actions on a TrimEditorFragment
 * whenever the observed value changes. Mode 0 resets the first layer's cut range to the whole
 * asset and schedules a SeekOrExportTask on the player; any other mode cancels the player's
 * export. The observed value is cast to OnceValue but not read, so a value of another type throws
 * ClassCastException. Both branches need the fragment's binding set, and mode 0 also needs
 * lsoAsset set and a non-empty layers list.
 */
package app.draft;

import androidx.lifecycle.Observer;

import com.lansosdk.box.LSOAsset;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.videoeditor.LSOEditPlayer;

import app.filter.OnceValue;
import app.editor.ui3.CropFragmentBinding;

import kotlin.jvm.internal.Intrinsics;

public final class ChangeObserver implements Observer {
    /**
     * 0 selects the cut-reset branch in onChanged; every other value selects export cancellation.
     */
    public final int mode;
    public final TrimEditorFragment fragment;

    public ChangeObserver(TrimEditorFragment trimEditorFragment, int mode) {
        this.mode = mode;
        this.fragment = trimEditorFragment;
    }

    @Override
    public final void onChanged(Object o) {
        switch (mode) {
            case 0: {
                TrimEditorFragment fragment = this.fragment;
                OnceValue value = (OnceValue) o;
                TrimEditorFragment.Companion companion = TrimEditorFragment.Companion;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Read before the asset check, so an empty layers list throws here even when
                // lsoAsset is null.
                LSOLayer layer = fragment.layers.get(0);
                LSOAsset lSOAsset = fragment.lsoAsset;
                if (lSOAsset != null) {
                    // Cut runs from 0 to the full duration in microseconds, so the whole asset is
                    // kept; a 10 s asset gives 0 to 10,000,000.
                    layer.setCutDurationUs(0L, lSOAsset.getDurationUs());
                    CropFragmentBinding cropFragmentBinding = fragment.binding;
                    if (cropFragmentBinding != null) {
                        ((LSOEditPlayer) cropFragmentBinding.player).postDelayed(new SeekOrExportTask(fragment, 0), 150L);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                }
                // Reached only when lsoAsset is null; the helper always throws, so the following
                // throw is never reached.
                Intrinsics.throwUninitializedPropertyAccessException("mLSOAsset");
                throw null;
            }
            default: {
                TrimEditorFragment fragment = this.fragment;
                OnceValue value = (OnceValue) o;
                TrimEditorFragment.Companion companion = TrimEditorFragment.Companion;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                CropFragmentBinding cropFragmentBinding = fragment.binding;
                if (cropFragmentBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                ((LSOEditPlayer) cropFragmentBinding.player).cancelExport();
                return;
            }
        }
    }
}
