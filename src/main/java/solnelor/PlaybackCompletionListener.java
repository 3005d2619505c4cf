/*
 * Handles the end of MediaPlayer playback for two fragments, with the constructor used fixing kind
 * and the type that owner is cast to. For the edit fragment it starts the clip again from the
 * audio's start time, and for the picker it pushes the selected audio back into the play view
 * model's currentAudio.
 */
package solnelor;

import android.media.MediaPlayer;

import com.fenvaro.videoeditor.vo.Audio;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int kind;
    public final Object owner;

    public PlaybackCompletionListener(AudioEditFragment audioEditFragment) {
        this.kind = 0;
        this.owner = audioEditFragment;
    }

    public PlaybackCompletionListener(AudioPickerFragment audioPickerFragment) {
        this.kind = 1;
        this.owner = audioPickerFragment;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer it) {
        switch (this.kind) {
            case 0:
                AudioEditFragment editFragment = (AudioEditFragment) this.owner;
                Intrinsics.checkNotNullParameter(editFragment, "this$0");
                Audio editAudio = editFragment.getAudio();
                Intrinsics.checkNotNull(editAudio);
                // loop playback from the trimmed start
                it.seekTo((int) (editAudio.getStartTime() / 1000L));
                it.start();
                // Refreshes the edit fragment's progress once the player is running again.
                editFragment.updatePlaybackProgress();
                return;
            default:
                AudioPickerFragment pickerFragment = (AudioPickerFragment) this.owner;
                Intrinsics.checkNotNullParameter(pickerFragment, "this$0");
                Audio audio = pickerFragment.selectedAudio;
                // With nothing selected, completion is ignored; otherwise the same audio is set
                // again on currentAudio, and LiveData notifies its observers even when the value
                // is unchanged.
                if (audio != null) {
                    AudioPlayViewModel audioPlayViewModel = pickerFragment.viewModel;
                    if (audioPlayViewModel != null) {
                        audioPlayViewModel.getCurrentAudio().setValue(audio);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mAudioPlayViewModel");
                        throw null;
                    }
                } else {
                    return;
                }
        }
    }
}
