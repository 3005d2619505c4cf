/*
 * Reacts to LiveData emissions for the preview screen, with mode picking the action. Mode 0
 * rewinds the seek bar and time label to zero and restarts playback after a short delay; any other
 * mode cancels a running export on the player. The emitted OnceValue is cast but its content is
 * not read, so any emission triggers the action.
 */
package app.preview;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import app.editor.ui3.EditorViewBindings;
import app.filter.OnceValue;
import app.player.DelayedPlayerTask;

import com.lansosdk.videoeditor.LSOEditPlayer;

import kotlin.jvm.internal.Intrinsics;

final public class PlaybackStateObserver implements Observer {

    /**
     * 0 selects the rewind-and-replay branch; every other value selects export cancellation.
     */
    final public int mode;
    final public PreviewFragment fragment;

    public PlaybackStateObserver(PreviewFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    final public void onChanged(Object obj) {
        switch (this.mode) {
            case 0: {
                PreviewFragment fragment = this.fragment;
                OnceValue value = (OnceValue) obj;
                PreviewFragment.Companion companion = PreviewFragment.Companion;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                EditorViewBindings editorViewBindings = fragment.binding;
                if (editorViewBindings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                ((AppCompatSeekBar) editorViewBindings.rotation).setProgress(0);
                // The calendar holds the elapsed play time, so setting it to 0 makes the label
                // show the formatted zero time.
                fragment.calendar.setTimeInMillis(0L);
                EditorViewBindings editorViewBindings2 = fragment.binding;
                if (editorViewBindings2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                ((AppCompatTextView) editorViewBindings2.extraOne).setText(fragment.getDateFormat().format(fragment.calendar.getTime()));
                EditorViewBindings editorViewBindings3 = fragment.binding;
                if (editorViewBindings3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                ((LSOEditPlayer) editorViewBindings3.pivot).postDelayed(new DelayedPlayerTask(fragment), 150L);
                return;
            }
            default: {
                PreviewFragment fragment = this.fragment;
                OnceValue value = (OnceValue) obj;
                PreviewFragment.Companion companion = PreviewFragment.Companion;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                EditorViewBindings editorViewBindings = fragment.binding;
                if (editorViewBindings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                ((LSOEditPlayer) editorViewBindings.pivot).cancelExport();
                return;
            }
        }
    }
}
