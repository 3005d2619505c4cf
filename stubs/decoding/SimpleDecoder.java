// Stand-in for ExoPlayer's SimpleDecoder internals (its buffer pool is private there): the pool of free output buffers and the decode loop's lock.
package decoding;

import com.google.android.exoplayer2.decoder.OutputBuffer;

public abstract class SimpleDecoder {
    public final Object lock = new Object();
    public final OutputBuffer[] freeOutputBuffers;
    public int freeOutputBufferCount;

    protected SimpleDecoder(int outputBufferCount) {
        this.freeOutputBuffers = new OutputBuffer[outputBufferCount];
    }

    /** Wakes the decode loop when it can go on; call with {@link #lock} held. */
    public void maybeNotifyDecodeLoop() {
        lock.notify();
    }
}
