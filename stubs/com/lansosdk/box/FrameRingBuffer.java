// Stand-in for the video SDK's frame ring buffer (not in the tree): a fixed number of frame slots that one
// decode thread fills and one reader drains in order.
package com.lansosdk.box;

public final class FrameRingBuffer {
    private final FrameSlot[] slots;
    private int readIndex;
    private int writeIndex;
    private int count;

    public FrameRingBuffer(int slotSize, int slotCount) {
        slots = new FrameSlot[slotCount];
        for (int i = 0; i < slotCount; i++) {
            slots[i] = new FrameSlot(slotSize);
        }
    }

    public synchronized boolean canWrite() {
        return count < slots.length;
    }

    public synchronized boolean canRead() {
        return count > 0;
    }

    /** Copies the pixels into the next free slot; false when all slots are full. */
    public synchronized boolean write(int[] pixels, long timestamp, boolean isEnd) {
        if (count == slots.length) {
            return false;
        }
        FrameSlot slot = slots[writeIndex];
        System.arraycopy(pixels, 0, slot.pixels, 0, Math.min(pixels.length, slot.pixels.length));
        slot.timestamp = timestamp;
        slot.isEnd = isEnd;
        writeIndex = (writeIndex + 1) % slots.length;
        count++;
        return true;
    }

    /** The oldest written slot; it stays taken until releaseRead(). Null when none is written. */
    public synchronized FrameSlot read() {
        return count > 0 ? slots[readIndex] : null;
    }

    public synchronized void releaseRead() {
        if (count > 0) {
            readIndex = (readIndex + 1) % slots.length;
            count--;
        }
    }

    public synchronized void release() {
        count = 0;
        readIndex = 0;
        writeIndex = 0;
    }
}
