// Stand-in for the video SDK's audio timeline track (its audio engine is not in the tree): one file's sound in the
// export's audio timeline, with its place, cut range, volume and looping.
package com.lansosdk.box;

public class TimelineTrack {
    public final String path;
    public final long durationUs;
    public final long startTimeUs;
    private long cutStartUs;
    private long cutEndUs;
    private float volume = 1f;
    private boolean looping;

    public TimelineTrack(String path, long durationUs, long startTimeUs) {
        this.path = path;
        this.durationUs = durationUs;
        this.startTimeUs = startTimeUs;
        this.cutEndUs = durationUs;
    }

    public void setCutTime(long startUs, long endUs) {
        cutStartUs = Math.max(0L, startUs);
        cutEndUs = endUs > cutStartUs ? endUs : durationUs;
    }

    public void setCutRange(long startUs, long endUs) {
        setCutTime(startUs, endUs);
    }

    public long getCutStartUs() {
        return cutStartUs;
    }

    public long getCutEndUs() {
        return cutEndUs;
    }

    public void setVolume(float volume) {
        this.volume = Math.max(0f, volume);
    }

    public float getVolume() {
        return volume;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }
}
