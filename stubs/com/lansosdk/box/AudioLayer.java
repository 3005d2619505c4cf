// Stand-in for the video SDK's audio layer (its native mixer is not in the tree): one sound in AudioMixer's mix,
// its source range, where it starts in the output and its volume.
package com.lansosdk.box;

public class AudioLayer {
    /** The file whose audio track is mixed; null for silence. */
    final String path;
    /** Where the used part starts in the source, and its length (0 or less: to the source's end), in us. */
    long sourceStartUs;
    long durationUs;
    /** Where it starts in the output, in us. */
    long offsetUs;
    volatile float volume = 1f;

    AudioLayer(String path, long sourceStartUs, long durationUs, long offsetUs) {
        this.path = path;
        this.sourceStartUs = sourceStartUs;
        this.durationUs = durationUs;
        this.offsetUs = offsetUs;
    }

    public void setVolume(float volume) {
        this.volume = Math.max(0f, volume);
    }

    public float getVolume() {
        return volume;
    }
}
