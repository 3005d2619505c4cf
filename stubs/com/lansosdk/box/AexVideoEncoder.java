// Stand-in for the video SDK's video encoder of the AEx export: VideoEncoder (MediaCodec H.264 from an EGL window surface + MediaMuxer).
package com.lansosdk.box;

public class AexVideoEncoder {
    private VideoEncoder encoder;

    public void createEncoder() {
        encoder = new VideoEncoder();
    }

    public boolean setupEncoder(EglCore2 core, int width, int height, int bitrate, int frameRate, String path) {
        return encoder.configure(core, width, height, bitrate, frameRate, path);
    }

    public void makeEncoderCurrent() {
        encoder.makeCurrent();
    }

    public void startEncoder() {
        encoder.start();
    }

    public void encodeFrame(long ptsUs) {
        encoder.encodeFrame(ptsUs);
    }

    /** -2 after a failure, else the last written frame's time (-1 before the first). */
    public long drainEncoder() {
        return encoder.pollPtsUs();
    }

    public void stopEncoder() {
        encoder.stop();
    }

    public void releaseEncoder() {
        encoder.release();
    }
}
