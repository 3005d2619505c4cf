/*
 * Routes LiveData updates from the audio list screen into the fragment's list adapter and views,
 * with kind, fixed at construction, choosing what the single onChanged does. Kinds 0 and 1 change
 * the adapter's playState and loading flag, but only while the fragment reports a play request.
 * Kinds 2 and 3 hand a new list to submitList. Any other kind handles a one-shot download result.
 * Each branch reads owner.adapter, and kind 3 also owner.binding, and throws an
 * UninitializedPropertyAccessException if that field is still null, so these observers must fire
 * only after the fragment has set them.
 */
package solnelor;

import android.view.View;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.videoeditor.vo.Audio;

import app.network.ServiceError;
import app.filter.OnceValue;
import app.player2.PlayerHolder;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import videoeditor.trimmer.videoeffects.glitch.R;

import java.util.List;

/**
 * Each instance serves one observed stream, and t is cast to the type its kind expects, so
 * registering it under the wrong kind fails with a ClassCastException at the first update.
 */
public final class AudioChangeObserver implements Observer {
    public final int kind;
    public final AudioListFragment owner;

    public AudioChangeObserver(AudioListFragment audioListFragment, int kind) {
        this.kind = kind;
        this.owner = audioListFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object t) {
        switch (this.kind) {
            case 0:
                AudioListFragment audioListFragment = this.owner;
                Pair it = (Pair) t;
                Intrinsics.checkNotNullParameter(audioListFragment, "this$0");
                // Updates that arrive while no play has been requested are dropped, so the adapter
                // keeps its previous play state.
                if (audioListFragment.getPlayRequested()) {
                    AudioListAdapter audioListAdapter = audioListFragment.adapter;
                    if (audioListAdapter != null) {
                        Audio audio = (Audio) it.getFirst();
                        boolean booleanValue = ((Boolean) it.getSecond()).booleanValue();
                        Intrinsics.checkNotNullParameter(audio, "audio");
                        // The pair's Boolean becomes the second half of playState, and loading is
                        // cleared because an outcome for this audio has now arrived.
                        audioListAdapter.playState = new Pair<>(audio, Boolean.valueOf(booleanValue));
                        audioListAdapter.loading = false;
                        RecyclerView.Adapter<?> baseAdapter = audioListFragment.adapter;
                        if (baseAdapter != null) {
                            // A full refresh rebinds every row, so the row that showed the
                            // previous playState is redrawn along with the new one.
                            baseAdapter.notifyDataSetChanged();
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
                        throw null;
                    }
                } else {
                    return;
                }
            case 1:
                AudioListFragment audioListFragment2 = this.owner;
                Audio it2 = (Audio) t;
                Intrinsics.checkNotNullParameter(audioListFragment2, "this$0");
                if (audioListFragment2.getPlayRequested()) {
                    AudioListAdapter audioListAdapter2 = audioListFragment2.adapter;
                    if (audioListAdapter2 != null) {
                        Intrinsics.checkNotNullExpressionValue(it2, "it");
                        // Marks this audio as loading and not playing; a later kind 0 update
                        // replaces this state and clears loading.
                        audioListAdapter2.playState = new Pair<>(it2, Boolean.FALSE);
                        audioListAdapter2.loading = true;
                        AudioListAdapter audioListAdapter3 = audioListFragment2.adapter;
                        if (audioListAdapter3 != null) {
                            // Only this audio's row is refreshed, and indexOf on the current list
                            // finds it by Audio equality.
                            audioListAdapter3.notifyItemChanged(audioListAdapter3.getCurrentList().indexOf(it2));
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
                        throw null;
                    }
                } else {
                    return;
                }
            case 2:
                AudioListFragment audioListFragment3 = this.owner;
                List it3 = (List) t;
                Intrinsics.checkNotNullParameter(audioListFragment3, "this$0");
                AudioListAdapter listAdapter = audioListFragment3.adapter;
                if (listAdapter != null) {
                    // The new list replaces the displayed one, with no play-request check, unlike
                    // kinds 0 and 1.
                    listAdapter.submitList(it3);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
                    throw null;
                }
            case 3:
                AudioListFragment audioListFragment4 = this.owner;
                List datas = (List) t;
                Intrinsics.checkNotNullParameter(audioListFragment4, "this$0");
                PlayerHolder playerHolder = audioListFragment4.binding;
                // Kind 3 needs the binding too, because it hides the loading group before
                // showing the data.
                if (playerHolder != null) {
                    ((Group) playerHolder.getSecondary()).setVisibility(View.GONE);
                    AudioListAdapter listAdapter2 = audioListFragment4.adapter;
                    if (listAdapter2 != null) {
                        listAdapter2.submitList(datas);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
            default:
                AudioListFragment audioListFragment5 = this.owner;
                OnceValue onceValue = (OnceValue) t;
                Intrinsics.checkNotNullParameter(audioListFragment5, "this$0");
                // When getValueOnce gives null, the handler ends without touching the adapter.
                Pair it4 = (Pair) onceValue.getValueOnce();
                if (it4 != null) {
                    AudioListAdapter audioListAdapter4 = audioListFragment5.adapter;
                    if (audioListAdapter4 != null) {
                        // The first element is the audio whose download ended, and its downloading
                        // mark is cleared whatever the error was.
                        audioListAdapter4.setDownloading((Audio) it4.getFirst(), false);
                        // A FileError in the second element ends quietly; any other value shows
                        // the generic download-failed toast.
                        if (!(it4.getSecond() instanceof ServiceError.FileError)) {
                            // requireContext throws IllegalStateException if the fragment is no
                            // longer attached when the event arrives.
                            Toast.makeText(audioListFragment5.requireContext(), R.string.base_download_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
                    throw null;
                }
                return;
        }
    }
}
