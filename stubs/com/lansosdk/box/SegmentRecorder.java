// Stand-in for the video SDK's segment recorder (its encoder is not in the tree): the file one recorded segment
// goes to, and how long it has run.
package com.lansosdk.box;

public class SegmentRecorder {
    private final String path;
    private final long startMs;
    private long durationUs;

    /** A segment that starts now, into a new .mp4 in the work folder. */
    public SegmentRecorder() {
        this.path = FileUtils.createVideoPath();
        this.startMs = System.currentTimeMillis();
    }

    public String getPath() {
        return path;
    }

    /** Time since the segment started, in us. */
    public long getDurationUs() {
        durationUs = (System.currentTimeMillis() - startMs) * 1000L;
        return durationUs;
    }
}
