// Stand-in for the video SDK's AE render cancel task (not in the tree): marks the render cancelled, stops it, waits
// for its thread to finish and tells the cancel listener on the main thread.
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;

final class CancelRunnable implements Runnable {
    private final AERenderRunnable runnable;

    CancelRunnable(AERenderRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        AERenderRunnable.markCancelled(runnable);
        AERenderRunnable.clearRunningFlag(runnable);
        Object lock = AERenderRunnable.getLock(runnable);
        synchronized (lock) {
            while (!AERenderRunnable.isSignaled(runnable)) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        final OnDrawPadCancelAsyncListener listener = AERenderRunnable.getCancelListener(runnable);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onCanceled);
        }
    }
}
