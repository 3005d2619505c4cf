package com.lansosdk.box;

final class SegmentPlayerStartListener implements OnReadyCallback {
    private LSOSegmentPlayerRunnable runnable;

    public SegmentPlayerStartListener(LSOSegmentPlayerRunnable runnable){
        this.runnable=runnable;
    }

    /**
     * The ready flag is set before startRender so that call can see it.
     */
    @Override
    public final void onReady() {
        LSOSegmentPlayerRunnable.getReadyFlag(runnable).set(true);
        LSOSegmentPlayerRunnable.startRender(runnable);
    }
}
