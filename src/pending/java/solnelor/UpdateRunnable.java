package solnelor;

import android.graphics.RectF;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.fenvaro.videoeditor.vo.Audio;
import com.fenvaro.videoeditor.vo.Draft;
import com.fenvaro.videoeditor.widget.view.timeline.TimeLineSeekBar;
import com.fenvaro.videoeditor.widget.view.track.TrackLayout;
import com.fenvaro.videoeditor.widget.view.track.TrackView;

import app.editor.ui3.AudioTrackBinding;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import track.TrackItem;
import app.editor4.EditorStateViewModel;
import app.editor4.EditorViewModelFactory;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One Runnable covers three unrelated jobs chosen by kind: 0 lays out the audio track, 1 forwards
 * a value to manager.a0, and 2 delivers an event to a listener set. position is the item position,
 * that value, or a flag, depending on kind.
 */
public final class UpdateRunnable implements Runnable {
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

    public UpdateRunnable(com.google.android.exoplayer2.drm.e_2.a_2 dispatcher, com.google.android.exoplayer2.drm.e_2 manager, int position) {
        this.kind = 1;
        this.first = dispatcher;
        this.second = manager;
        this.position = position;
    }

    public UpdateRunnable(CopyOnWriteArraySet set, int position, cc.n_2.a_2 event) {
        this.kind = 2;
        this.first = set;
        this.position = position;
        this.second = event;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                AudioTrackFragment this$0 = (AudioTrackFragment) this.first;
                int itemPosition = this.position;
                AudioTrackBinding this_run = (AudioTrackBinding) this.second;
                AudioTrackFragment.Companion companion = AudioTrackFragment.companion;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(this_run, "$this_run");
                Draft draft = this$0.draft;
                Intrinsics.checkNotNull(draft);
                // index is kept only so that counting past Integer.MAX_VALUE throws, and it is not
                // otherwise used.
                int index = 0;
                for (Object obj : draft.audios) {
                    int nextIndex = index + 1;
                    if (index >= 0) {
                        Audio audio = (Audio) obj;
                        // Each audio's track index and start position are recorded before any
                        // editing, keyed by the audio itself.
                        this$0.audioStates.put(audio, new Pair<>(audio.trackIndex, audio.startPosition));
                        TrackItem trackItem = new TrackItem(audio.getTitle(), audio.trackIndex, itemPosition);
                        RectF rectF = new RectF();
                        // Bounds are in pixels: left is startPosition and right is startPosition
                        // plus the trimmed length, both divided by time per pixel. Start position
                        // 1,000,000 with a 0 to 3,000,000 trim at 10,000 per pixel spans 100 to
                        // 400.
                        rectF.left = audio.startPosition / ((TimeLineSeekBar) this_run.timeLineSeekBar).getTimePerPixel();
                        rectF.right = ((audio.endTime - audio.startTime) + audio.startPosition) / ((TimeLineSeekBar) this_run.timeLineSeekBar).getTimePerPixel();
                        trackItem.bounds = rectF;
                        ((TrackView) this_run.trackView).addTrackItem(trackItem, false);
                        this$0.trackItemMap.put(audio, trackItem);
                        index = nextIndex;
                    } else {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                }
                Audio audio2 = this$0.audio;
                // Only with an already selected audio is its item made active and edit and delete
                // enabled. Otherwise the buttons keep their state.
                if (audio2 != null) {
                    ((TrackView) this_run.trackView).setActiveTrackItem(this$0.trackItemMap.get(audio2));
                    ((AppCompatImageView) this_run.editButton).setEnabled(true);
                    ((AppCompatImageView) this_run.deleteButton).setEnabled(true);
                }
                // This gets or creates the activity-scoped EditorStateViewModel under the
                // DefaultKey prefix plus the canonical name. Everyone resolving it from this
                // activity then shares one instance.
                ComponentActivity activity = this$0.W0();
                if (activity != null) {
                    EditorViewModelFactory editorViewModelFactory = new EditorViewModelFactory();
                    ViewModelStore viewModelStore = activity.getViewModelStore();
                    String canonicalName = EditorStateViewModel.class.getCanonicalName();
                    // getCanonicalName is null for local and anonymous classes, which have no
                    // stable key.
                    if (canonicalName == null) {
                        throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
                    }
                    Class<EditorStateViewModel> viewModelClass = EditorStateViewModel.class;
                    String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName;
                    ViewModel viewModel = viewModelStore.mMap.get(key);
                    // An existing instance is reused and gets onRequery if the factory supports
                    // it.
                    if (viewModelClass.isInstance(viewModel)) {
                        if ((Object) editorViewModelFactory instanceof ViewModelProvider.OnRequeryFactory) {
                            ((ViewModelProvider.OnRequeryFactory) (Object) editorViewModelFactory).onRequery(viewModel);
                        }
                    } else {
                        viewModel = (Object) editorViewModelFactory instanceof ViewModelProvider.KeyedFactory ? ((ViewModelProvider.KeyedFactory) (Object) editorViewModelFactory).create(key, EditorStateViewModel.class) : editorViewModelFactory.create(EditorStateViewModel.class);
                        // Any view model displaced under the same key has b() called on it.
                        ViewModel previous = viewModelStore.mMap.put(key, viewModel);
                        if (previous != null) {
                            previous.b();
                        }
                    }
                    EditorStateViewModel editorStateViewModel = (EditorStateViewModel) viewModel;
                    this$0.touchLockListener = editorStateViewModel;
                    Intrinsics.checkNotNull(editorStateViewModel);
                    // The observers are tied to the t1() lifecycle. With no activity none are
                    // added and touchLockListener stays null.
                    editorStateViewModel.durationValue.observe(this$0.t1(), new TimelineObserver(this$0, 0));
                    EditorStateViewModel editorStateViewModel2 = this$0.touchLockListener;
                    Intrinsics.checkNotNull(editorStateViewModel2);
                    editorStateViewModel2.stateResult.observe(this$0.t1(), new TimelineObserver(this$0, 1));
                }
                float f = this$0.playTime;
                AudioTrackBinding audioTrackBinding = this$0.binding;
                if (audioTrackBinding != null) {
                    // The initial scroll moves to playTime with the same delta rule as
                    // TimelineObserver.
                    int timePerPixel = (int) (f / ((TimeLineSeekBar) audioTrackBinding.timeLineSeekBar).getTimePerPixel());
                    AudioTrackBinding audioTrackBinding2 = this$0.binding;
                    // scrollOffset must be stored here, or the first observer update would scroll
                    // from the wrong origin.
                    if (audioTrackBinding2 != null) {
                        ((TrackLayout) audioTrackBinding2.trackLayout).scrollBy(timePerPixel - this$0.scrollOffset, 0);
                        this$0.scrollOffset = timePerPixel;
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                throw null;
            case 1:
                com.google.android.exoplayer2.drm.e_2.a_2 dispatcher = (com.google.android.exoplayer2.drm.e_2.a_2) this.first;
                com.google.android.exoplayer2.drm.e_2 manager = (com.google.android.exoplayer2.drm.e_2) this.second;
                int value = this.position;
                Objects.requireNonNull(dispatcher);
                Objects.requireNonNull(manager);
                // Kind 1 only checks both objects for null, then passes dispatcher.a, dispatcher.b
                // and the value to a0.
                manager.a0(dispatcher.a, dispatcher.b, value);
                return;
            default:
                CopyOnWriteArraySet listenerSnapshot = (CopyOnWriteArraySet) this.first;
                int flag = this.position;
                cc.n_2.a_2 event = (cc.n_2.a_2) this.second;
                // Iterating a CopyOnWriteArraySet walks a snapshot, so listeners added or removed
                // during delivery do not affect this pass.
                for (cc.n_2.c_2 holder : (CopyOnWriteArraySet<cc.n_2.c_2>) listenerSnapshot) {
                    boolean ready = true;
                    // Holders with d set receive nothing.
                    if (!holder.d) {
                        // A flag of -1 records nothing, but the event is still delivered.
                        if (flag != -1) {
                            cc.k_2.b_2 flags = holder.b;
                            if (flags.b) {
                                ready = false;
                            }
                            // ready is false when flags.b is already set, and it is passed on
                            // before the flag is appended.
                            cc.a_2.d(ready);
                            flags.a.append(flag, true);
                        }
                        // holder.c is set before the event runs.
                        holder.c = true;
                        event.invoke(holder.a);
                    }
                }
                return;
        }
    }
}
