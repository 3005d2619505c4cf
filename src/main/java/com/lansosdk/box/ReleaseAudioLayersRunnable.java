/*
 * Releases every audio layer held by the landscape camera runnable and empties that list. Both
 * steps happen while holding the runnable's lock.
 */
package com.lansosdk.box;

final class ReleaseAudioLayersRunnable implements Runnable {
    private LSOCameraLandScapeRunnable runnable;

    public ReleaseAudioLayersRunnable(LSOCameraLandScapeRunnable runnable) {
        this.runnable = runnable;
    }

    public final void run() {
        synchronized (LSOCameraLandScapeRunnable.getLock(runnable)) {
            for (LSOCamAudioLayer layer : LSOCameraLandScapeRunnable.getAudioLayers(runnable)) {
                layer.release();
            }
            LSOCameraLandScapeRunnable.getAudioLayers(runnable).clear();
        }
    }
}
