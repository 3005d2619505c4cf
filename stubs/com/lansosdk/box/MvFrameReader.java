// Stand-in for the video SDK's MV frame reader (not in the tree): the MV frame source (ResourceHolder) read by time.
package com.lansosdk.box;

public class MvFrameReader extends ResourceHolder {
    /** ResourceHolder decodes 25 frames a second. */
    private static final long FRAME_INTERVAL_US = 40000L;

    public MvFrameReader(String colorPath, String maskPath, int width, int height, long durationUs) {
        super(colorPath, maskPath, width, height, durationUs);
        open();
    }

    /** The RGBA frame shown at presentUs into frameData; false while it isn't decoded yet. */
    public boolean readFrame(long presentUs, byte[] frameData) {
        return write((int) (presentUs / FRAME_INTERVAL_US), frameData);
    }

    /** Whether the first frame is decoded. */
    public boolean isFrameReady() {
        synchronized (getLock(this)) {
            return getResources(this) != null && !getResources(this).isEmpty();
        }
    }

    public void release() {
        close();
    }
}
