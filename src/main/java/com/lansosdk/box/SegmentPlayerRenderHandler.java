/*
 * Handler for an LSOSegmentPlayerRunnable, built with Handler's no-argument constructor, so it
 * binds to the looper of the thread that creates it. The codes are 1 quit, 2 draw, 3 attach
 * pending asset and 4 export. Each send method first removes any queued message with its code, so
 * repeated requests collapse into one. Messages go to the weakly held runnable and are dropped
 * once it has been garbage-collected.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class SegmentPlayerRenderHandler extends Handler {
    private LSOSegmentPlayerRunnable renderer;
    private WeakReference<LSOSegmentPlayerRunnable> rendererRef;
    private final int msgDraw, msgQuit, msgFinish, msgExport;

    public SegmentPlayerRenderHandler(LSOSegmentPlayerRunnable renderer, LSOSegmentPlayerRunnable rthread) {
        super();
        this.renderer = renderer;
        msgQuit = 1;
        msgDraw = 2;
        msgFinish = 3;
        msgExport = 4;
        rendererRef = new WeakReference<>(rthread);
    }

    public final void sendQuit() {
        this.removeMessages(msgQuit);
        this.sendMessage(this.obtainMessage(msgQuit));
    }

    public final void sendExport() {
        this.removeMessages(msgExport);
        this.sendMessage(this.obtainMessage(msgExport));
    }

    /**
     * Asks the render thread to take in the queued layer changes (code 3), once however often it is asked.
     */
    public final void sendUpdate() {
        this.removeMessages(msgFinish);
        this.sendMessage(this.obtainMessage(msgFinish));
    }

    @Override
    public final void handleMessage(Message msg) {
        int what = msg.what;
        LSOSegmentPlayerRunnable renderer = rendererRef.get();
        if (renderer == null) {
            LSOLog.w("RenderHandler.handleMessage: weak ref is null");
            return;
        }
        if (what == msgQuit) {
            LSOSegmentPlayerRunnable.quitLooper();
        } else if (what == msgDraw) {
            LSOSegmentPlayerRunnable.drawFrame(renderer);
        } else if (what == msgFinish) {
            LSOSegmentPlayerRunnable.attachPendingAsset(renderer);
        } else if (what == msgExport) {
            // If export throws, the looper is quit and error code 1201 is reported through the
            // renderer given as the first constructor argument.
            try {
                LSOSegmentPlayerRunnable.runExport(renderer);
            } catch (Exception e) {
                LSOLog.e (" doExportEvent error. " ,e);
                LSOSegmentPlayerRunnable.quitLooper();
                this.renderer.sendErrorCode(1201);
            }
        }
    }

}
