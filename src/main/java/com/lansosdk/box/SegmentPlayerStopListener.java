/*
 * On finish, sets the runnable's segment-ready flag before calling finishPreview, so progress that
 * SegmentPlayerProgressListener receives from then on is reported.
 */
package com.lansosdk.box;

final class SegmentPlayerStopListener implements OnFinishedCallback {
    private LSOSegmentPlayerRunnable runnable;

    public SegmentPlayerStopListener(LSOSegmentPlayerRunnable runnable){
        this.runnable=runnable;
    }

    @Override
    public final void onFinished() {
        LSOSegmentPlayerRunnable.getSegmentReadyFlag(runnable).set(true);
        LSOSegmentPlayerRunnable.finishPreview(runnable);
    }
}
