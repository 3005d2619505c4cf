// Stand-in for the video SDK's shared media source (not in the tree): one media file's info, read once.
package com.lansosdk.box;

public class MediaSource {
    public final String filePath;
    public final VideoMediaInfo mediaInfo;
    private boolean prepared;

    MediaSource(VideoMediaInfo mediaInfo) {
        this.filePath = mediaInfo.filePath;
        this.mediaInfo = mediaInfo;
    }

    /** Reads the file's info on the first call; true when it could be read. */
    public synchronized boolean prepare() {
        if (!prepared) {
            prepared = mediaInfo.prepare();
        }
        return prepared;
    }
}
