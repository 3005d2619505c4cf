// Stand-in for the video SDK's video media info (not in the tree): BoxMediaInfo with the frame interval.
package com.lansosdk.box;

public class VideoMediaInfo extends BoxMediaInfo {

    public VideoMediaInfo(String path) {
        super(path);
    }

    /** One frame's time in us at the track's frame rate. */
    public long getFrameIntervalUs() {
        return (long) (1000000f / (vFrameRate > 0 ? vFrameRate : 25f));
    }

    /** A video of one frame at most: its frame decoder can be let go for a still picture. */
    public boolean isReleaseResNeed() {
        return hasVideo() && getDurationUs() <= getFrameIntervalUs();
    }
}
