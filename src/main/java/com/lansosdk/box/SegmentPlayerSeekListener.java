/*
 * Forwards each seek progress value to its LSOSegmentPlayerRunnable twice, as segment progress and
 * as export progress, without the ready-flag check used by SegmentPlayerProgressListener.
 */
package com.lansosdk.box;

final class SegmentPlayerSeekListener implements OnProgressCallback {
    private LSOSegmentPlayerRunnable runnable;

    public SegmentPlayerSeekListener(LSOSegmentPlayerRunnable runnable){
        this.runnable=runnable;
    }

    @Override
    public final void onProgress(long progress) {
        this.runnable.sendSegmentProgress(progress);
        LSOSegmentPlayerRunnable.reportExportProgress(runnable,progress);
    }
}
