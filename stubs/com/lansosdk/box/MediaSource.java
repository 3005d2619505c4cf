// Stand-in for the video SDK's shared media source (not in the tree): one media file's info, read once.
package com.lansosdk.box;

public class MediaSource {
    public final String filePath;
    public final VideoMediaInfo mediaInfo;
    private boolean prepared;
    private volatile boolean turboDecode;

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
    /** A picture file (no video track, and BitmapFactory reads its size). */
    public boolean isImage() {
        prepare();
        if (mediaInfo.hasVideo()) return false;
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(filePath, options);
        return options.outWidth > 0;
    }

    public VideoMediaInfo getSourceInfo() {
        prepare();
        return mediaInfo;
    }

    public long getDurationUs() {
        prepare();
        return mediaInfo.getDurationUs();
    }

    public long getFrameIntervalUs() {
        prepare();
        return mediaInfo.getFrameIntervalUs();
    }

    /** The file's audio info, or null when it has no sound. */
    public BoxMediaInfo getAudioInfo() {
        prepare();
        return mediaInfo.hasAudio() ? mediaInfo : null;
    }

    /** Lets the frame decoder take the nearest key frame while playing (quicker seeks). */
    public void enableTurboDecode() {
        turboDecode = true;
    }

    public boolean isTurboDecode() {
        return turboDecode;
    }
}
