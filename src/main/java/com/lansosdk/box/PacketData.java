/*
 * Holds one frame's payload with its timestamp, size and key-frame flag. position and offset start
 * at 0 and this class never changes them.
 */
package com.lansosdk.box;

public final class PacketData {
    public long timestamp = 0;
    public byte[] data;
    public boolean keyFrame;
    private int position = 0, offset = 0, width, height;

    public PacketData(long timestamp, byte[] data, int width, int height, boolean keyFrame) {
        this.timestamp = timestamp;
        this.data = data;
        this.keyFrame = keyFrame;
        this.position = 0;

        this.width = width;
        this.height = height;
    }
}
