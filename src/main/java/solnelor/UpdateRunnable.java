/*
 * Builds the audio track panel from the current draft. Each audio becomes a TrackItem placed on
 * the time line by pixel bounds, its track and start are recorded in audioStates, and the item is
 * kept in trackItemMap. It then marks the fragment's current audio as active, takes the activity's
 * EditorStateViewModel and attaches both TimelineObserver kinds to it. Finally it scrolls the
 * track to the play time, keeping scrollOffset in step. Only kind 0 does any work.
 */
package solnelor;

import android.graphics.RectF;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.fenvaro.videoeditor.vo.Audio;
import com.fenvaro.videoeditor.vo.Draft;

import app.editor.ui3.AudioTrackBinding;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import track.TrackItem;
import app.editor4.EditorStateViewModel;
import app.editor4.EditorViewModelFactory;


/**
 * Lays out the music track panel once its views are measured (kind 0): one track item per audio of
 * the draft, the shared view model's observers and the first scroll to the play time. position is
 * the track items' colour. Two more kinds were ExoPlayer's own DRM and listener-set dispatch over its
 * private state; they are left out (the library runs that code itself, and nothing here builds them).
 */
public final class UpdateRunnable implements Runnable {
    /**
     * The only constructor sets 0, so run always takes the layout branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final int position;

    public UpdateRunnable(AudioTrackFragment audioTrackFragment, int position, AudioTrackBinding audioTrackBinding) {
        this.kind = 0;
        this.first = audioTrackFragment;
        this.position = position;
        this.second = audioTrackBinding;
    }



    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                AudioTrackFragment fragment = (AudioTrackFragment) this.first;
                int itemPosition = this.position;
                AudioTrackBinding binding = (AudioTrackBinding) this.second;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(binding, "$this_run");
                Draft draft = fragment.getDraft();
                Intrinsics.checkNotNull(draft);
                int index = 0;
                // index only feeds the overflow guard below and plays no part in placing items.
                for (Object obj : draft.audios) {
                    int nextIndex = index + 1;
                    if (index >= 0) {
                        Audio audio = (Audio) obj;
                        // Records each audio's track and start at build time, keyed by the audio
                        // itself.
                        fragment.getAudioStates().put(audio, new Pair<>(audio.getTrack(), audio.getStartUs()));
                        TrackItem trackItem = new TrackItem(audio.getTitle(), audio.getTrack(), itemPosition);
                        RectF rectF = new RectF();
                        // The left edge is the start in pixels: startUs 2,000,000 at 10,000 µs per
                        // pixel gives 200.
                        rectF.left = audio.getStartUs() / binding.timeLineBar.getTimePerPixel();
                        // The right edge adds the trimmed length, endTime minus startTime, to
                        // startUs, so a 3,000,000 µs clip starting at 2,000,000 ends at 500 px on
                        // the same scale.
                        rectF.right = ((audio.getEndTime() - audio.getStartTime()) + audio.getStartUs()) / binding.timeLineBar.getTimePerPixel();
                        trackItem.bounds = rectF;
                        binding.trackView.addTrackItem(trackItem, false);
                        // trackItemMap lets later code find the item drawn for an audio, as
                        // setActiveTrackItem does just below.
                        fragment.getTrackItemMap().put(audio, trackItem);
                        index = nextIndex;
                    } else {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                }
                Audio audio2 = fragment.getAudio();
                // Edit and delete are enabled only when the fragment has a current audio, whose
                // item becomes the active one.
                if (audio2 != null) {
                    binding.trackView.setActiveTrackItem(fragment.getTrackItemMap().get(audio2));
                    binding.ivEditAudio.setEnabled(true);
                    binding.ivDeleteAudio.setEnabled(true);
                }
                ComponentActivity activity = fragment.getActivity();
                if (activity != null) {
                    // The activity-scoped EditorStateViewModel, shared with everyone who asks this activity.
                    ViewModel viewModel = new ViewModelProvider(activity, new EditorViewModelFactory()).get(EditorStateViewModel.class);
                    EditorStateViewModel editorStateViewModel = (EditorStateViewModel) viewModel;
                    // The view model is stored before the observers are added, and
                    // ScrollSyncListener reads it through getTouchLockListener.
                    fragment.setTouchLockListener(editorStateViewModel);
                    Intrinsics.checkNotNull(editorStateViewModel);
                    // The observers are tied to the fragment's view lifecycle. With no activity
                    // none are added and touchLockListener stays null.
                    editorStateViewModel.getDurationValue().observe(fragment.getViewLifecycleOwner(), new TimelineObserver(fragment, 0));
                    EditorStateViewModel editorStateViewModel2 = fragment.getTouchLockListener();
                    Intrinsics.checkNotNull(editorStateViewModel2);
                    editorStateViewModel2.getStateResult().observe(fragment.getViewLifecycleOwner(), new TimelineObserver(fragment, 1));
                }
                float playTime = fragment.getPlayTime();
                AudioTrackBinding audioTrackBinding = fragment.binding;
                if (audioTrackBinding != null) {
                    // Initial scroll: play time over time per pixel gives the target pixel, and
                    // scrolling by the difference from scrollOffset lands there; 1,000,000 at
                    // 10,000 per pixel is 100 px, moved 100 from offset 0.
                    int offsetPx = (int) (playTime / audioTrackBinding.timeLineBar.getTimePerPixel());
                    AudioTrackBinding audioTrackBinding2 = fragment.binding;
                    if (audioTrackBinding2 != null) {
                        audioTrackBinding2.layoutTrack.scrollBy(offsetPx - fragment.getScrollOffset(), 0);
                        fragment.setScrollOffset(offsetPx);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                throw null;
            // The constructor never produces any other kind, so this branch does nothing.
            default:
                return;
        }
    }
}
