// Stand-in for the video SDK's decoded-frame queue (not in the tree): a bounded FIFO of frames with their times.
package com.lansosdk.box;

import java.util.ArrayDeque;

public final class FrameQueue {
    private final int frameSize;
    private final int capacity;
    private final ArrayDeque<EncodedPacket> frames = new ArrayDeque<>();

    public FrameQueue(int frameSize, int capacity) {
        this.frameSize = frameSize;
        this.capacity = Math.max(1, capacity);
    }

    public synchronized boolean canPush() {
        return frames.size() < capacity;
    }

    public boolean hasSpace() {
        return canPush();
    }

    public synchronized boolean hasFrame() {
        return !frames.isEmpty();
    }

    /** Queues a copy of data (frameSize bytes at most; null data is queued as an end marker). */
    public synchronized void enqueue(byte[] data, long pts, int rotation) {
        byte[] copy = null;
        if (data != null) {
            copy = new byte[Math.min(frameSize, data.length)];
            System.arraycopy(data, 0, copy, 0, copy.length);
        }
        EncodedPacket packet = new EncodedPacket(rotation, copy);
        packet.pts = pts;
        packet.keyFrame = data == null;
        frames.addLast(packet);
    }

    public void push(byte[] data, long pts, int rotation) {
        enqueue(data, pts, rotation);
    }

    public synchronized EncodedPacket peek() {
        return frames.peekFirst();
    }

    public synchronized EncodedPacket pop() {
        return frames.pollFirst();
    }

    public EncodedPacket take() {
        return pop();
    }

    public synchronized void clear() {
        frames.clear();
    }

    public void release() {
        clear();
    }
}
