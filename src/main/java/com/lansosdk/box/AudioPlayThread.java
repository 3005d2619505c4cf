/*
 * Plays PCM from an AudioPlayer through an Android AudioTrack in stream mode. The constructor
 * sizes the track from the player's sample rate and channel count: two channels give stereo, any
 * other count gives mono, always 16-bit PCM. run() loops while the player is running. It idles in
 * 5 ms steps while paused, pulls 4096-byte chunks through AudioPlayer.readPcm, forwards each chunk
 * to the player's AudioLine if one is set, and writes it to the track. A zero-length read stops
 * the player, and any exception ends the loop. The track is stopped and released on exit.
 */
package com.lansosdk.box;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

final class AudioPlayThread extends Thread {
    private AudioPlayer player;
    private AudioTrack track;

    public AudioPlayThread(AudioPlayer player) {
        this.player = player;
        int channelConfig = AudioPlayer.getChannels(player) == 2 ? AudioFormat.CHANNEL_OUT_STEREO
                : AudioFormat.CHANNEL_OUT_MONO;
        int minBufferSize = AudioTrack.getMinBufferSize(AudioPlayer.getSampleRate(player), channelConfig,
                AudioFormat.ENCODING_PCM_16BIT);
        // 创建AudioTrack对象
        track = new AudioTrack(AudioManager.STREAM_MUSIC, AudioPlayer.getSampleRate(player), channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
    }

    @Override
    public final void run() {
        track.play();
        AudioPlayer.clearPaused(player);
        byte[] data;
        int len;
        while (AudioPlayer.isRunning(player)) {
            synchronized (this) {
                if (AudioPlayer.isPaused(player)) {
                    ScaleUtil.sleepMs(5);
                    continue;
                }
            }
            try {
                data = new byte[1024 * 4];
                len = AudioPlayer.readPcm(player, data);// 接口返回数据
                if (len == 0) {
                    // 读取不到数据，停止播放并退出
                    track.stop();
                    // Clearing running also ends the decode thread's loops, because they poll the
                    // same flag.
                    AudioPlayer.stopRunning(player);
                    break;
                } else {
                    if (AudioPlayer.getLine(player) != null) {
                        AudioPlayer.getLine(player).pushAudioData(data);
                    }
                    track.write(data, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        AudioPlayer.clearPaused(player);
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
    }

}
