// Stand-in for the video SDK's audio mix of the AEx export: the tracks summed over the export's length with AudioMixer into an .m4a.
package com.lansosdk.box;

public class ExportAudioMixer {
    private final AudioMixer mixer = new AudioMixer();
    private long mixDurationUs;
    private String mixedPath;

    public void setMixDurationUs(long durationUs) {
        this.mixDurationUs = durationUs;
        mixer.createSilentLayer(durationUs);
    }

    /** A file's sound from its start, durationUs long, at offsetUs of the mix; null when the file can't be read. */
    public AudioMixTrack addAudio(String path, long durationUs, long offsetUs) {
        AudioFileLayer layer = mixer.addAudioRange(path, offsetUs, 0, Math.min(durationUs, mixDurationUs));
        return layer == null ? null : new AudioMixTrack(layer);
    }

    public void mix() {
        mixedPath = mixer.mixToFile();
    }

    public String getMixedAudioPath() {
        return mixedPath;
    }
}
