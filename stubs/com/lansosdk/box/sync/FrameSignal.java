// Stand-in for the video SDK's frame-ready signal (not in the tree): a reusable gate; reset() closes it, signal()
// opens it, await() blocks until it is open.
package com.lansosdk.box.sync;

public final class FrameSignal {
    private boolean open;

    public synchronized void reset() {
        open = false;
    }

    public synchronized void signal() {
        open = true;
        notifyAll();
    }

    /** Returns once signalled (at once when already open); an interrupt ends the wait. */
    public synchronized void await() {
        while (!open) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
