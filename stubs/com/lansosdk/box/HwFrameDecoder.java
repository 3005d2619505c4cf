// Stand-in for the video SDK's hardware (MediaCodec) frame decoder (not in the tree): reads a video's frames as
// NV12 through LayerShader's decoder (MediaMetadataRetriever).
package com.lansosdk.box;

public final class HwFrameDecoder {
    private long handle;

    public HwFrameDecoder(String path) {
        handle = LayerShader.fox1(path);
    }

    public boolean isReady() {
        return handle != 0L;
    }

    /** The frame at timeUs (or the next one when it is negative) into data as NV12; its time in us, or -1. */
    public long readFrame(long timeUs, byte[] data) {
        return handle == 0L ? -1L : LayerShader.readNv12(handle, timeUs, data);
    }

    public boolean isEnd() {
        return LayerShader.fox4(handle);
    }

    public void release() {
        if (handle != 0L) {
            LayerShader.fox3(handle);
            handle = 0L;
        }
    }
}
