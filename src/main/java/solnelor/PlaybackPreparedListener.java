/*
 * Starts playback once the edit fragment's MediaPlayer is prepared, applies the audio's volume to
 * both channels, jumps to its start time and then refreshes the fragment's progress display.
 */
package solnelor;

import android.media.MediaPlayer;

import com.fenvaro.videoeditor.vo.Audio;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
    public final AudioEditFragment owner;

    public PlaybackPreparedListener(AudioEditFragment audioEditFragment) {
        this.owner = audioEditFragment;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer it) {
        AudioEditFragment fragment = this.owner;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // The player counts as prepared before playback starts.
        fragment.setPrepared(true);
        // Playback starts before the volume and the seek are applied, so it begins at position 0
        // and then jumps.
        it.start();
        Audio audio = fragment.getAudio();
        Intrinsics.checkNotNull(audio);
        float volume = audio.getVolume();
        Audio audio2 = fragment.getAudio();
        Intrinsics.checkNotNull(audio2);
        // The same volume goes to the left and right channels.
        it.setVolume(volume, audio2.getVolume());
        Audio audio3 = fragment.getAudio();
        Intrinsics.checkNotNull(audio3);
        // A zero start time needs no seek; other values are microseconds, so 1,200,000 seeks to
        // 1200 ms.
        if (audio3.getStartTime() != 0L) {
            Audio audio4 = fragment.getAudio();
            Intrinsics.checkNotNull(audio4);
            it.seekTo((int) (audio4.getStartTime() / 1000L));
        }
        fragment.updatePlaybackProgress();
    }
}
