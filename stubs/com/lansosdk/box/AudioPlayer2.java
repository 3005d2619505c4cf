// Stand-in for the video SDK's source audio player (not in the tree): plays a file's sound with
// android.media.MediaPlayer inside a range, at a volume (reverse play is kept as a flag only).
package com.lansosdk.box;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one file through a MediaPlayer prepared in the constructor, and if preparing fails the
 * playback calls do nothing. The range only clamps seek targets, which are passed to MediaPlayer
 * in milliseconds.
 */
public final class AudioPlayer2 {
    private final String path;
    private MediaPlayer player;
    private float volume = 1f;
    private long startUs;
    private long endUs = Long.MAX_VALUE;
    private boolean reverse;

    public AudioPlayer2(String path) {
        this.path = path;
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (IOException | RuntimeException e) {
            LSOLog.e("audio player prepare error: " + path, e);
            player.release();
            player = null;
        }
    }

    public String getAudioPath() {
        return path;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void seekTo(long us) {
        if (player == null) return;
        long clamped = Math.max(startUs, Math.min(us, endUs));
        player.seekTo((int) (clamped / 1000));
    }

    public void start() {
        if (player != null) player.start();
    }

    public void pause() {
        if (player != null && player.isPlaying()) player.pause();
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) player.setVolume(volume, volume);
    }

    public void setRange(long startUs, long endUs) {
        this.startUs = startUs;
        this.endUs = endUs;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
