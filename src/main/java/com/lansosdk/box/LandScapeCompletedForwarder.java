/*
 * Completion callback for the landscape runnable. When the job completes, it wraps the owner's
 * video loader in a new GreenImageLayer, stores that as the owner's pending layer, and applies it
 * using the saved add-path listener.
 */
package com.lansosdk.box;

final class LandScapeCompletedForwarder implements OnCompletedListener {
    private LSOCameraLandScapeRunnable runnable;
    private OnAddPathListener listener;

    public LandScapeCompletedForwarder(LSOCameraLandScapeRunnable runnable, OnAddPathListener listener) {
        this.runnable = runnable;
        this.listener = listener;
    }

    public final void onCompleted(String path) {
        LSOCameraLandScapeRunnable.setPendingLayer(runnable,
                new GreenImageLayer(LSOCameraLandScapeRunnable.getVideoLoader(runnable)));
        LSOCameraLandScapeRunnable.applyPendingLayer(runnable, listener);
    }
}
