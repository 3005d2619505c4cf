/*
 * Receives segment callbacks for an LSOSegmentPlayerRunnable. Progress is forwarded as export
 * progress only while the runnable's segment-ready flag is set, and a ready bitmap sets its
 * bitmap-background flag.
 */
package com.lansosdk.box;

final class SegmentPlayerProgressListener implements OnSegmentCallback {
    private LSOSegmentPlayerRunnable runnable;

    public SegmentPlayerProgressListener(LSOSegmentPlayerRunnable runnable){
        this.runnable=runnable;
    }

    @Override
    public final void onProgress(long progress) {
        if(LSOSegmentPlayerRunnable.getSegmentReadyFlag(runnable).get()){
            LSOSegmentPlayerRunnable.reportExportProgress(runnable,progress);
        }
    }

    @Override
    public final void onBitmapReady() {
       LSOSegmentPlayerRunnable.getBitmapBackgroundFlag(runnable).set(true);
    }
}
