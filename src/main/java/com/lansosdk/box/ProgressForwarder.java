/*
 * Forwards progress callbacks to the landscape runnable's notifyProgress, passing the progress
 * value and dropping the pts.
 */
package com.lansosdk.box;

final class ProgressForwarder implements OnProgressListener {
    private LSOCameraLandScapeRunnable runnable;

    public ProgressForwarder(LSOCameraLandScapeRunnable runnable) {
        this.runnable = runnable;
    }

    public final void onProgress(long pts, int progress) {
        runnable.notifyProgress(progress);
    }
}
