// Stand-in for the video SDK's AE render event handler (not in the tree): delivers the render thread's progress (2),
// completion (3) and error (4) messages to the AE render runnable's listeners on the handler's looper.
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

final class MainHandler extends Handler {
    private final WeakReference<AERenderRunnable> owner;

    MainHandler(AERenderRunnable runnable, AERenderRunnable ref, Looper looper) {
        super(looper);
        owner = new WeakReference<>(ref);
    }

    @Override
    public void handleMessage(Message msg) {
        AERenderRunnable runnable = owner.get();
        if (runnable == null) {
            return;
        }
        switch (msg.what) {
            case 2:
                AERenderRunnable.notifyProgress(runnable);
                break;
            case 3:
                AERenderRunnable.notifyCompleted(runnable);
                break;
            case 4:
                AERenderRunnable.notifyError(runnable);
                break;
            default:
                break;
        }
    }
}
