// Stand-in for the video SDK's cancel job of the AEx player: waits (up to 3 s) until the render thread has stopped.
package com.lansosdk.box;

public class AexCancelRunnable implements Runnable {
    private final LSOAexPlayerRender render;

    public AexCancelRunnable(LSOAexPlayerRender render) {
        this.render = render;
    }

    @Override
    public void run() {
        for (int i = 0; i < 300 && render.isRunning(); i++) {
            ScaleUtil.sleepMs(10);
        }
        LSOLog.d("aex render cancelled.");
    }
}
