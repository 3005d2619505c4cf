// Stand-in for the video SDK's audio player of the AEx player: the sound of a file's range through AudioPlayer2 (MediaPlayer), at a volume.
package com.lansosdk.box;

public class AexAudioPlayer {
    public final String path;
    public final long startUs, endUs;
    private final AudioPlayer2 player;

    public AexAudioPlayer(VideoMediaInfo info, float volume, long startUs, long endUs) {
        this.path = info.filePath;
        this.startUs = startUs;
        this.endUs = endUs > startUs ? endUs : info.getDurationUs();
        player = new AudioPlayer2(path);
        player.setRange(startUs, this.endUs);
        player.setVolume(volume);
    }

    /** Plays from timeUs of the range. */
    public void startFrom(long timeUs) {
        player.seekTo(startUs + timeUs);
        player.start();
    }

    public void pauseAudio() {
        player.pause();
    }

    public void releaseAudio() {
        player.release();
    }

    public void setAudioVolume(float volume) {
        player.setVolume(volume);
    }

    public String getAudioPath() {
        return path;
    }

    public long getAudioDurationUs() {
        return endUs - startUs;
    }

    // The segment player's names for the same calls.

    public void play(long timeUs) {
        startFrom(timeUs);
    }

    public void pause() {
        pauseAudio();
    }

    public void release() {
        releaseAudio();
    }

    public void setVolume(float volume) {
        setAudioVolume(volume);
    }

    public String getPath() {
        return getAudioPath();
    }

    public long getDurationUs() {
        return getAudioDurationUs();
    }
}
