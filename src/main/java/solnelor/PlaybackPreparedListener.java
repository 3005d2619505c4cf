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
        AudioEditFragment this$0 = this.owner;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // The player counts as prepared before playback starts.
        this$0.setPrepared(true);
        it.start();
        Audio audio = this$0.getAudio();
        Intrinsics.checkNotNull(audio);
        float volume = audio.getVolume();
        Audio audio2 = this$0.getAudio();
        Intrinsics.checkNotNull(audio2);
        // The same volume goes to the left and right channels.
        it.setVolume(volume, audio2.getVolume());
        Audio audio3 = this$0.getAudio();
        Intrinsics.checkNotNull(audio3);
        // A start time of 0 skips the seek. Otherwise microseconds become milliseconds, e.g.
        // 1,200,000 seeks to 1200.
        if (audio3.getStartTime() != 0L) {
            Audio audio4 = this$0.getAudio();
            Intrinsics.checkNotNull(audio4);
            it.seekTo((int) (audio4.getStartTime() / 1000L));
        }
        this$0.updatePlaybackProgress();
    }
}
