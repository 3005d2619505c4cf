// Stand-in for the video SDK's native video editor commands (not in the tree): the one that the input
// options use, a video's own track copied out without its sound (MediaMerger, no re-encoding).
package com.lansosdk.box;

public final class BoxVideoEditor {
    private BoxVideoEditor() {
    }

    /** The video track of the file as a new .mp4, or null when it has none. */
    public static String getVideoTrack(String path) {
        return MediaMerger.copyVideoTrack(path);
    }
}
