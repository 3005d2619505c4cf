// Stand-in for the video SDK's audio line (not in the tree): the mixer's input for one player's PCM. It tells
// its listener when it starts and keeps the pushed blocks, in order, for the reader.
package com.lansosdk.box;

import java.util.concurrent.LinkedBlockingQueue;

public class AudioLine {
    private static final int MAX_BLOCKS = 64;

    private final LinkedBlockingQueue<byte[]> blocks = new LinkedBlockingQueue<>(MAX_BLOCKS);
    private onAudioLineStartedListener startedListener;
    private boolean started;

    public void setOnAudioLineStartedListener(onAudioLineStartedListener listener) {
        startedListener = listener;
    }

    /** Starts the line once; its listener hears of it. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        if (startedListener != null) {
            startedListener.onStarted(this);
        }
    }

    /** Keeps a copy of the block; when the reader lags behind, the oldest block is dropped. */
    public void pushAudioData(byte[] data) {
        byte[] copy = data.clone();
        while (!blocks.offer(copy)) {
            blocks.poll();
        }
    }

    /** The oldest pushed block, or null when none waits. */
    public byte[] pollAudioData() {
        return blocks.poll();
    }
}
