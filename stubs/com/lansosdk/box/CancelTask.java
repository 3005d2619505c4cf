// Stand-in for the video SDK's cancel job of the AEx segment player: waits for the render thread to finish, then forgets itself.
package com.lansosdk.box;

public class CancelTask implements Runnable {
    private final LSOAexSegmentPlayerRender render;

    public CancelTask(LSOAexSegmentPlayerRender render) {
        this.render = render;
    }

    @Override
    public void run() {
        LSOAexSegmentPlayerRender.waitForFinish(render);
        LSOAexSegmentPlayerRender.clearCancelThread();
    }
}
