// Stand-in for the video SDK's live camera runnable (not in the tree): the built live camera runnable
// (LSOCameraLiveLandScapeRunnable) under the accessors that the CameraLive* handlers and tasks call; once started,
// a CameraLiveRenderHandler also runs on its render thread, kept drawing by a CameraLiveWatchdogTask.
package com.lansosdk.box;

import android.content.Context;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Extends the live landscape camera runnable. When start() succeeds and the render handler exists,
 * it posts the creation of a CameraLiveRenderHandler to that handler. It also schedules a
 * CameraLiveWatchdogTask at the idle interval. The null check on the watchdog stops a second start
 * from adding another timer, and cancel() clears it so a later start can add one again. The static
 * accessors pass through to the base class's data-out, redraw and pending-layer state.
 */
public class LSOCameraLiveRunnable extends LSOCameraLiveLandScapeRunnable {
    /** The live frame size handed to the data listener. */
    public int outputWidth;
    public int outputHeight;
    private volatile CameraLiveRenderHandler cameraHandler;
    private Timer watchdog;

    public LSOCameraLiveRunnable(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    public boolean start() {
        boolean started = super.start();
        LandScapeRenderHandler render = getHandler(this);
        if (started && render != null && watchdog == null) {
            render.post(() -> cameraHandler = new CameraLiveRenderHandler(this, this));
            watchdog = new Timer();
            watchdog.schedule(new CameraLiveWatchdogTask(this), 0, getIdleIntervalMs(this));
        }
        return started;
    }

    @Override
    public void cancel() {
        if (watchdog != null) {
            watchdog.cancel();
            watchdog = null;
        }
        super.cancel();
    }

    public void notifyProgress(int percent) {
        sendAddPathProgress(percent);
    }

    public void addOverLayer(LayerPosition position) {
        setLayerPosition(position);
    }

    public void applyOverLayers() {
        refillLayerQueues();
    }

    public static CameraLiveRenderHandler getCameraHandler(LSOCameraLiveRunnable runnable) {
        return runnable.cameraHandler;
    }

    public static Object getSyncLock(LSOCameraLiveRunnable runnable) {
        return getDataOutLock(runnable);
    }

    public static OnPlayerDataOutListener getPlayerDataListener(LSOCameraLiveRunnable runnable) {
        return getDataOutListener(runnable);
    }

    public static AtomicBoolean getKeepBuffersFlag(LSOCameraLiveRunnable runnable) {
        return getDataOutPausedFlag(runnable);
    }

    /** Also takes the data size of the frame being handed out. */
    public static long setLastFrameTime(LSOCameraLiveRunnable runnable, long timeMs) {
        runnable.outputWidth = runnable.dataWidth;
        runnable.outputHeight = runnable.dataHeight;
        return setDataOutLastTime(runnable, timeMs);
    }

    public static AtomicBoolean getBackgroundViewBoundFlag(LSOCameraLiveRunnable runnable) {
        return getRedrawFlag(runnable);
    }

    public static long getLastDrawTime(LSOCameraLiveRunnable runnable) {
        return getLastFrameTime(runnable);
    }

    public static int getDrawIntervalLimit(LSOCameraLiveRunnable runnable) {
        return getIdleIntervalMs(runnable);
    }

    public static void updateLayers(LSOCameraLiveRunnable runnable) {
        processFrame(runnable);
    }

    public static void updateDisplaySurface(LSOCameraLiveRunnable runnable) {
        drawSurface(runnable);
    }

    public static void runDrawFrame(LSOCameraLiveRunnable runnable) {
        redraw(runnable);
    }

    public static GreenMattingTask getGreenFileTask(LSOCameraLiveRunnable runnable) {
        return getVideoLoader(runnable);
    }

    public static LSOCamLayer setPendingGreenLayer(LSOCameraLiveRunnable runnable, LSOCamLayer layer) {
        return setPendingLayer(runnable, layer);
    }

    public static void prepareLayersFor(LSOCameraLiveRunnable runnable, OnAddPathListener listener) {
        addPendingLayer(runnable, listener);
    }
}
