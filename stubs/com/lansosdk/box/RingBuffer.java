// Stand-in for the video SDK's PCM ring buffer (not in the tree): bytes written by the decode thread are read
// back in order, a whole block at a time.
package com.lansosdk.box;

public final class RingBuffer {
    private static final int CAPACITY = 64 * 1024;

    private final byte[] data = new byte[CAPACITY];
    private int readPos;
    private int size;

    /** Appends all of the block; false (nothing written) when it doesn't fit. */
    public synchronized boolean write(byte[] block) {
        if (block.length > CAPACITY - size) {
            return false;
        }
        int writePos = (readPos + size) % CAPACITY;
        int first = Math.min(block.length, CAPACITY - writePos);
        System.arraycopy(block, 0, data, writePos, first);
        System.arraycopy(block, first, data, 0, block.length - first);
        size += block.length;
        return true;
    }

    /** Fills the whole block with the oldest bytes; false (nothing read) when fewer are buffered. */
    public synchronized boolean read(byte[] block) {
        if (block.length > size) {
            return false;
        }
        int first = Math.min(block.length, CAPACITY - readPos);
        System.arraycopy(data, readPos, block, 0, first);
        System.arraycopy(data, 0, block, first, block.length - first);
        readPos = (readPos + block.length) % CAPACITY;
        size -= block.length;
        return true;
    }

    public synchronized void clear() {
        readPos = 0;
        size = 0;
    }
}
