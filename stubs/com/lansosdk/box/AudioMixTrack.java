// Stand-in for the video SDK's track of the AEx export's audio mix: one file's sound and its volume (an AudioFileLayer of AudioMixer).
package com.lansosdk.box;

public class AudioMixTrack {
    public final AudioFileLayer layer;

    public AudioMixTrack(AudioFileLayer layer) {
        this.layer = layer;
    }

    public void setTrackVolume(float volume) {
        layer.setVolume(volume);
    }
}
