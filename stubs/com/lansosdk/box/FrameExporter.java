// Stand-in for the video SDK's export encoder (its native encoder is not in the tree): the VideoEncoder stand-in
// (H.264 MediaCodec whose input surface is an EGL window surface of the render thread's context, into an MP4)
// under the names the segment player calls.
package com.lansosdk.box;

public class FrameExporter extends VideoEncoder {

    /** The encoder for width x height at bitRate and frameRate, writing to path; its surface in core's context. */
    public boolean setup(EglCore2 core, int width, int height, int bitRate, int frameRate, String path) {
        return configure(core, width, height, bitRate, frameRate, path);
    }

    /** -2 after an encoder or muxer error, else 0. */
    public int getStatus() {
        return failed ? -2 : 0;
    }

    /** Ends the stream and writes the last frames; the file is then complete. */
    public void finish() {
        stop();
    }
}
