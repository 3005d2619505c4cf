/*
 * Runs an OpenGL render thread that composes a background layer list and a foreground layer list
 * onto a display SurfaceTexture. Callers on other threads queue layers as pending on a LayerList
 * and wake the RenderHandler, and the static helpers processFrame, renderSurface and drawLayersFor
 * then apply pending additions, removals, surface switches and draws. setDisplaySurface must be
 * called before start(), which blocks for up to 3 s on startLock until run() reports whether EGL
 * setup worked. The static renderThread and released fields are shared by every instance, so
 * start() first waits for an earlier render thread to finish its cleanup. Layer results reach
 * listeners through the inherited LSOCameraRunnableCallback send and set methods.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Extends LSOCameraRunnableCallback, whose sendErrorMessage, sendSetCompleteMessage,
 * sendNotifyMessage and sendAddPathCompleted report results. Those calls pair with the listeners
 * registered through its setOn... methods before each request.
 */
public class LSOCustomLandScapeRunnable extends LSOCameraRunnableCallback implements Runnable {
    /**
     * Monitor that start() waits on. run() notifies it on success, on failed surface creation, on
     * exceptions and again in finally, so the wait never has to run out its full 3 s timeout when
     * the thread ends early.
     */
    private final Object startLock;
    private Context context;
    private int compWidth;
    private int compHeight;
    private boolean frontCamera;
    /**
     * Set true only after the EGL surface, the handler and the shaders are ready, and false again
     * on a draw failure, a surface failure or cleanup. Most public add and set methods do nothing
     * while it is false.
     */
    private AtomicBoolean running;
    private boolean initSuccess;
    /**
     * True from setSurface storing pending values until renderSurface applies them. While it is
     * set, setSurface refuses a second switch so the pending fields are not overwritten mid-use.
     */
    private AtomicBoolean surfaceChanging;
    private AtomicBoolean activityPaused;
    /**
     * Drawn before layerList in both the on-screen pass and the offscreen pass, so its layers
     * always sit underneath the foreground layers.
     */
    private LayerList backGroundLayerList;
    private LayerList layerList;
    private boolean allLayerTouchEnable;
    /**
     * Millisecond timestamp of the last draw. drawLayers compares it with the current time to keep
     * at least 10 ms between frames.
     */
    private long lastDrawTime;
    private Timer drawTimer;
    /**
     * The constructor sets 40 and 50, but run() replaces them with 20 and 30 before the timer is
     * scheduled. The 20 ms value is the timer period actually used.
     */
    private int timerPeriod;
    private int timerPeriodSlow;
    private EglCore eglCore;
    private EglWindowSurface windowSurface;
    private SurfaceTexture displaySurfaceTexture;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Holds a video background only while it is preparing. initBackGroundVideo moves it into
     * backGroundLayer and nulls this field, and a non-null value blocks new background requests.
     */
    private VideoBackGroundLayer backGroundVideoLayer;
    private LSOCamLayer backGroundLayer;
    /**
     * Set when a background image or a green layer is queued, and cleared by processFrame once the
     * pending layers are added. While true, setBackGroundBitmapPath, setBackGroundVideoPath and
     * addGreenFileAsync refuse new work.
     */
    private AtomicBoolean layerSetting;
    private float backGroundVolume;
    /**
     * A value of -1 means no move is waiting. Otherwise processFrame moves surfaceLayer to this
     * index after the next batch of pending layers is added, then resets it to -1.
     */
    private int surfaceLayerIndex;
    private LSOCamLayer surfaceLayer;
    private RenderHandler handler3;
    private LSOCamLayer greenLayer;
    private GreenMattingTask greenMattingTask;
    /**
     * Counts green layers that have been accepted. addGreenFileAsync accepts a video only while
     * the count is at most 5, so counts 0 through 5 pass, the sixth acceptance makes it 6, and the
     * next request is refused.
     */
    private int greenLayerCount;
    private AtomicBoolean startFlag;
    private OnCameraSizeChangedListener cameraSizeListener;
    private long maxDuration;
    private AtomicBoolean cameraSizeChanging;
    /**
     * Volatile because setCameraSize writes it on the caller's thread while drawLayers reads it on
     * the render thread. Frames are skipped until processFrame clears it.
     */
    private volatile boolean sizeChangePending;
    private int drawCount;
    private long startTimeUs;
    /**
     * The pending surface fields are written by setSurface on the caller's thread and copied into
     * the live fields by renderSurface on the render thread.
     */
    private SurfaceTexture pendingSurfaceTexture;
    private int pendingCompWidth, pendingCompHeight;
    private int pendingSurfaceWidth, pendingSurfaceHeight;
    private AfterDrawRenderer afterDrawRenderer;
    /**
     * Set by setOnAfterDrawSurfaceListener and consumed under afterDrawLock. It tells the next
     * offscreen pass to drop the old AfterDrawRenderer and adopt the new target size.
     */
    private AtomicBoolean afterDrawPending;
    private Object afterDrawLock;
    private int afterDrawWidth, afterDrawHeight;
    private int afterDrawTargetWidth, afterDrawTargetHeight;
    private OnAfterDrawSurfaceListener afterDrawListener;
    /**
     * drawLayers draws only while this is set, and it clears the flag before drawing, so each set
     * produces at most one frame.
     */
    private AtomicBoolean needsDraw;
    /**
     * A snapshot of layerList's active layers, guarded by synchronized(this). processFrame
     * refreshes it after each batch of additions, and setOverLayList and refreshLayers use it to
     * reorder layerList.
     */
    private ArrayList<LSOCamLayer> overLayers;
    /**
     * Static, so only one render thread runs across all instances. start() joins a leftover thread
     * before creating a new one, and run() nulls this field in its finally block.
     */
    private static Thread renderThread;
    /**
     * False while a render thread owns GL resources and true once it has released them. The static
     * initializer starts it at true so the first start() need not wait.
     */
    private static AtomicBoolean released;

    /**
     * Every field gets its default here and nothing touches GL, so construction is allowed on any
     * thread. The render thread only begins in start().
     */
    public LSOCustomLandScapeRunnable(Context context, int compWidth, int compHeight) {
        this.startLock = new Object();
        this.frontCamera = false;
        this.running = new AtomicBoolean(false);
        this.initSuccess = false;
        this.surfaceChanging = new AtomicBoolean(false);
        this.activityPaused = new AtomicBoolean(false);
        this.allLayerTouchEnable = false;
        this.lastDrawTime = 0L;
        this.drawTimer = null;
        this.timerPeriod = 40;
        this.timerPeriodSlow = 50;
        this.backGroundLayer = null;
        this.layerSetting = new AtomicBoolean(false);
        this.backGroundVolume = 0.0F;
        this.surfaceLayerIndex = -1;
        this.surfaceLayer = null;
        this.greenMattingTask = null;
        this.greenLayerCount = 0;
        this.startFlag = new AtomicBoolean(false);
        this.cameraSizeListener = null;
        this.maxDuration = Long.MAX_VALUE;
        this.cameraSizeChanging = new AtomicBoolean(false);
        this.drawCount = 0;
        this.startTimeUs = -1L;
        this.afterDrawRenderer = null;
        this.afterDrawPending = new AtomicBoolean(false);
        this.afterDrawLock = new Object();
        this.afterDrawListener = null;
        this.needsDraw = new AtomicBoolean(false);
        this.context = context;
        this.compWidth = compWidth;
        this.compHeight = compHeight;
        this.backGroundLayerList = new LayerList();
        this.layerList = new LayerList();
        // Picks the shared static camera size. TYPE_1080P is chosen only when DeviceConfig flags
        // neither the CPU nor the GPU as low-end and the OS is newer than O_MR1, meaning API 28 or
        // later. Any other device gets TYPE_720P.
        if (!DeviceConfig.getInstance().lowEndCpu && !DeviceConfig.getInstance().lowEndGpu && Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            CameraSizeConfig.sizeType = LSOCameraSizeType.TYPE_1080P;
        } else {
            CameraSizeConfig.sizeType = LSOCameraSizeType.TYPE_720P;
        }

        this.overLayers = new ArrayList<>();
    }

    public void run() {
        try {
            // Marks GL resources as held, so a concurrent start() from another instance waits
            // until this thread's finally block sets the flag back.
            released.set(false);
            this.eglCore = (new EglCore(1));
            // Wraps displaySurfaceTexture, so setDisplaySurface has to be called before start()
            // for this window surface to have a target.
            this.windowSurface = (new EglWindowSurface(this.eglCore, new Surface(this.displaySurfaceTexture)));
            // If the window surface was not created, initSuccess stays false and the EglCore is
            // freed. The waiting start() is then woken so it returns false, and the finally block
            // still runs afterward.
            if (!(this.initSuccess = this.windowSurface.isCreated())) {
                if (this.eglCore != null) {
                    this.eglCore.release();
                    this.eglCore = null;
                }

                this.notifyStarted();
            } else {
                this.windowSurface.makeCurrent();
                GlViewport.setViewport(this.surfaceWidth, this.surfaceHeight);
                GlViewport.apply();
                GlUtils.clearColor(0.0F, 0.0F, 0.0F, 0.0F);
                // The looper must be prepared on this thread before RenderHandler is built, so
                // that the messages the handler receives are processed by this thread inside
                // Looper.loop.
                Looper.prepare();
                this.handler3 = (new RenderHandler(this, this));
                this.initSuccess = true;
                // running is set only after handler3 has been assigned. Code that checks running,
                // such as setSurface, can therefore use handler3 without a null check.
                this.running.set(true);
                LayerShader.init();
                LSOLog.d(this.getClass().getName() + " gles context setup. then start init Layer... comp size : " + this.compWidth + " x " + this.compHeight);
                this.notifyStarted();
                this.backGroundLayerList.setMaxDuration(this.maxDuration);
                this.layerList.setMaxDuration(this.maxDuration);
                this.drawTimer = new Timer();
                this.timerPeriod = 20;
                this.timerPeriodSlow = 30;
                // The Timer runs RenderTimeoutTask on its own background thread, starting
                // immediately and repeating every timerPeriod (20 ms).
                this.drawTimer.schedule(new RenderTimeoutTask(this), 0L, this.timerPeriod);
                // Blocks here processing messages until quitLooper ends the loop on this thread.
                // Control then falls through to the finally cleanup.
                Looper.loop();
            }
        } catch (Exception error) {
            this.notifyStarted();
            error.printStackTrace();
            this.sendErrorMessage(1200);
            LSOLog.e(this.getClass().getName() + " runnable is error!!!", error);
        } finally {
            // The layer lists and the AfterDrawRenderer are released before the window surface and
            // the EglCore. Their GL objects are freed while the context that owns them still
            // exists.
            LayerShader.release();
            this.running.set(false);
            this.backGroundLayerList.releaseAll();
            this.layerList.releaseAll();
            this.overLayers.clear();
            if (this.afterDrawRenderer != null) {
                this.afterDrawRenderer.release();
                this.afterDrawRenderer = null;
            }

            LayerShader.release();
            this.running.set(false);
            if (this.windowSurface != null) {
                this.windowSurface.release();
                this.windowSurface = null;
            }

            if (this.eglCore != null) {
                this.eglCore.release();
                this.eglCore = null;
            }

            // Drops the texture reference, so a later start() draws to whatever setDisplaySurface
            // supplies next.
            displaySurfaceTexture = null;
            this.cancelTimer();
            // Setting released and clearing renderThread lets the next start() skip its wait loop
            // and its join.
            released.set(true);
            LSOCustomLandScapeRunnable.renderThread = null;
            this.notifyStarted();
        }

        LSOLog.d(this.getClass().getName() + " released... ");
        released.set(true);
    }

    /**
     * Stops the draw timer so no RenderTimeoutTask runs after the render thread ends. A null
     * timer, as after a failed setup, is skipped.
     */
    private void cancelTimer() {
        if (this.drawTimer != null) {
            this.drawTimer.cancel();
            this.drawTimer = null;
        }

    }

    /**
     * Scans the android.hardware.Camera list for a camera whose facing is 1, which is
     * CAMERA_FACING_FRONT. It returns false when no such camera exists or when the camera query
     * throws.
     */
    public static boolean isSupportFrontCamera() {
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int numberCameras = Camera.getNumberOfCameras();

            for (int i = 0; i < numberCameras; ++i) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == 1) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Runs first in drawLayers, processFrame and renderSurface, so both lists are brought up to
     * date before any pending change or draw.
     */
    private void swapLayerLists() {
        this.backGroundLayerList.updateLayers();
        this.layerList.updateLayers();
    }

    /**
     * Starts the pending video layer once at the current comp and view size, then polls it on each
     * frame. The swap only happens when both the layer reports prepared and PlayerReadyState.ready
     * is set.
     */
    private void initBackGroundVideo() {
        if (!this.backGroundVideoLayer.isStarted()) {
            this.backGroundVideoLayer.setCompAndViewSize(this.compWidth, this.compHeight, this.surfaceWidth, this.surfaceHeight);
            this.backGroundVideoLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
            this.backGroundVideoLayer.setCurrentTimeUs(this.maxDuration);
            this.backGroundVideoLayer.start();
        }

        // Once the video is ready it replaces the current background.
        if (this.backGroundVideoLayer.isPrepared() && PlayerReadyState.ready.get()) {
            // releaseAll removes the previous background image or video, so the video becomes the
            // only background layer.
            this.backGroundLayerList.releaseAll();
            this.backGroundLayerList.addLayer(this.backGroundVideoLayer);
            if (this.backGroundVideoLayer.getMediaPlayer() != null) {
                this.backGroundVideoLayer.setAudioVolume(this.backGroundVolume);
            }

            // Moving the layer to backGroundLayer and nulling backGroundVideoLayer stops later
            // frames from calling this method. It also re-enables setBackGroundBitmapPath and
            // setBackGroundVideoPath.
            this.backGroundLayer = this.backGroundVideoLayer;
            this.backGroundVideoLayer = null;
            // Fires the completion listener that setBackGroundVideoPath registered with
            // setOnSetCompletedListener.
            this.sendSetCompleteMessage();
        }

    }

    /**
     * Rebuilds layerList in the order held by overLayers. Both the active and the pending layers
     * are cleared first, so any layer still waiting to be added is dropped. An empty overLayers
     * list leaves layerList untouched.
     */
    public final void refreshLayers() {
        if (this.overLayers != null && this.overLayers.size() > 0) {
            this.layerList.getLayers().clear();
            this.layerList.getPendingLayers().clear();

            for (LSOCamLayer camLayer : this.overLayers) {
                this.layerList.addLayer(camLayer);
            }
        }

    }

    /**
     * Draws one frame to the window surface and, when a listener is set, to an offscreen target.
     * needsDraw, the 10 ms gap and the pending size change all gate the draw. The background video
     * is polled on every call, even when no frame is drawn.
     */
    private void drawLayers() {
        this.swapLayerLists();
        if (this.backGroundVideoLayer != null) {
            this.initBackGroundVideo();
        }

        // Draw at most once every 10 ms, and not while the camera size is changing.
        if (ScaleUtil.currentTimeMillis() - this.lastDrawTime >= 10L && !this.sizeChangePending) {
            if (this.needsDraw.get()) {
                // Clearing needsDraw before drawing means a request made during this draw sets it
                // again and gets its own frame.
                this.lastDrawTime = ScaleUtil.currentTimeMillis();
                this.needsDraw.set(false);
                if (this.windowSurface != null) {
                    this.windowSurface.makeCurrent();
                    // getElapsedUs sets the time base on its very first call, so the first frame
                    // gets time 0 and later frames get the microseconds since then.
                    this.backGroundLayerList.updateTime(this.getElapsedUs());
                    this.layerList.updateTime(this.getElapsedUs());
                    this.backGroundLayerList.prepareDraw();
                    this.layerList.prepareDraw();
                    GlViewport.setViewport(this.surfaceWidth, this.surfaceHeight);
                    GlViewport.apply();
                    GlUtils.clearColor(0.0F, 0.0F, 0.0F, 0.0F);
                    // If the shader pass cannot begin, error 1204 is reported, a release is posted
                    // to the handler, and running is cleared so add methods stop queueing work.
                    if (!LayerShader.begin(0.0F, 0.0F, 0.0F, 0.0F, 1)) {
                        this.sendErrorMessage(1204);
                        this.cancel();
                        this.running.set(false);
                        return;
                    }

                    this.backGroundLayerList.draw();
                    this.layerList.draw();
                    LayerShader.end();
                    this.windowSurface.setPresentationTime(this.getElapsedUs());
                    this.windowSurface.swapBuffers();
                    ++this.drawCount;
                    // After the first frames, the layers are also drawn into an offscreen target for the listener.
                    if (this.afterDrawListener != null && this.drawCount > 5) {
                        // Pinning the counter at 40 keeps it above 5 without overflowing. Each
                        // later frame raises it to 41, and it is reset to 40 here. The first five
                        // frames go only to the screen.
                        this.drawCount = 40;
                        synchronized (this.afterDrawLock) {
                            // The lock is shared with setOnAfterDrawSurfaceListener, so a new
                            // target size and its pending flag are never seen half-written during
                            // this pass.
                            if (this.afterDrawPending.get()) {
                                this.afterDrawPending.set(false);
                                if (this.afterDrawRenderer != null) {
                                    this.afterDrawRenderer.release();
                                    this.afterDrawRenderer = null;
                                }

                                this.afterDrawWidth = this.afterDrawTargetWidth;
                                this.afterDrawHeight = this.afterDrawTargetHeight;
                            }

                            // The renderer is created lazily, on the first offscreen pass or after
                            // a size change, using the current target size and the comp size.
                            if (this.afterDrawRenderer == null) {
                                this.afterDrawRenderer = (new AfterDrawRenderer(this.afterDrawWidth, this.afterDrawHeight, this.compWidth, this.compHeight));
                            }

                            // The same two lists are drawn again into the bound target. runOnGPU
                            // runs while the target is still bound, which lets the listener read
                            // the frame on this GL thread before unbind.
                            this.afterDrawRenderer.bind();
                            LayerShader.begin(0.0F, 0.0F, 0.0F, 0.0F, 7);
                            this.backGroundLayerList.drawToTarget();
                            this.layerList.drawToTarget();
                            LayerShader.end();
                            if (this.afterDrawListener != null) {
                                this.afterDrawListener.runOnGPU(this.afterDrawWidth, this.afterDrawHeight);
                            }

                            this.afterDrawRenderer.unbind();
                        }
                    }
                }

                // Recorded again after drawing, so the 10 ms gap is measured from the end of the
                // draw rather than its start.
                this.lastDrawTime = ScaleUtil.currentTimeMillis();
            }
        }
    }

    /**
     * Converts milliseconds to microseconds. For example, if the first call happens at 5,000 ms,
     * it stores 5,000,000 µs and returns 0, and a call at 5,033 ms returns 33,000.
     */
    private long getElapsedUs() {
        long start = this.startTimeUs;
        long now = ScaleUtil.currentTimeMillis() * 1000L;
        if (start == -1L) {
            this.startTimeUs = now;
            return 0L;
        } else {
            return now - start;
        }
    }

    /**
     * notify wakes a single waiter, which is start() blocked on startLock.
     */
    private void notifyStarted() {
        synchronized (this.startLock) {
            this.startLock.notify();
        }
    }

    /**
     * Static entry point so other classes can trigger a draw of a given instance without touching
     * the private drawLayers.
     */
    public static void drawLayersFor(LSOCustomLandScapeRunnable landScapeRunnable) {
        landScapeRunnable.drawLayers();
    }

    /**
     * A null position is ignored. Otherwise the move is handed directly to layerList.
     */
    public final void queueLayerPosition(LayerPosition layerPosition) {
        if (layerPosition != null) {
            this.layerList.setLayerPosition(layerPosition);
        }

    }

    /**
     * Passes motionSegment as false, so the green layer keeps its default matting level instead of
     * 80.
     */
    public static void applyPendingLayer(LSOCustomLandScapeRunnable landScapeRunnable, OnAddPathListener listener) {
        landScapeRunnable.applyGreenLayer(listener, false);
    }

    /**
     * Queues greenLayer as a pending foreground layer and registers the listener, which
     * processFrame fires through sendAddPathCompleted once the layer is added. When no green layer
     * is set, the listener gets an immediate failure.
     */
    private void applyGreenLayer(OnAddPathListener greenLayer, boolean motionSegment) {
        if (this.greenLayer != null) {
            this.setOnAddPathListener(greenLayer);
            this.greenLayer.setCompAndViewSize(this.compWidth, this.compHeight, this.surfaceWidth, this.surfaceHeight);
            // A layer with more pixels than the composition gets VIDEO_SCALE_TYPE, and any other
            // layer keeps ORIGINAL. For example, 1920x1080 (2,073,600) against a 1280x720 comp
            // (921,600) picks VIDEO_SCALE_TYPE.
            this.greenLayer.setScaleType(this.greenLayer.originalHeight * this.greenLayer.originalWidth > this.compWidth * this.compHeight ? LSOScaleType.VIDEO_SCALE_TYPE : LSOScaleType.ORIGINAL);
            this.greenLayer.setContext(this.context);
            this.greenLayer.setCurrentTimeUs(Long.MAX_VALUE);
            if (motionSegment) {
                this.greenLayer.setGreenMattingLevel(80);
            }

            this.greenLayer.setLooping(true);
            this.layerList.addPendingLayer(this.greenLayer);
            // Blocks further background and green requests until processFrame has added this
            // layer.
            this.layerSetting.set(true);
            this.handler3.requestFrame();
        } else if (greenLayer != null) {
            greenLayer.onSuccess((LSOCamLayer) null, false);
        }

    }

    /**
     * Posts a release request to the render thread. Before run() has created the handler this does
     * nothing.
     */
    public void cancel() {
        if (this.handler3 != null) {
            this.handler3.sendRelease();
        }

    }

    @Override
    public void release() {
        this.cancel();
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * CameraSizeConfig.sizeType is static, so the value is shared by every instance, including the
     * one chosen in the constructor.
     */
    public LSOCameraSizeType getCameraSize() {
        return CameraSizeConfig.sizeType;
    }

    /**
     * Only stores the shared size. Unlike setCameraSize, it neither compares with the current
     * value nor requests a frame.
     */
    public void setPreviewSize(LSOCameraSizeType size) {
        CameraSizeConfig.sizeType = size;
    }

    /**
     * Ignored while an earlier change is still pending or when the size is unchanged. While
     * running, drawing pauses through sizeChangePending until processFrame clears both flags on
     * the next frame.
     */
    public void setCameraSize(LSOCameraSizeType size) {
        if (!this.cameraSizeChanging.get()) {
            if (size == CameraSizeConfig.sizeType) {
                return;
            }

            CameraSizeConfig.sizeType = size;
            if (this.running.get()) {
                this.sizeChangePending = true;
                this.cameraSizeChanging.set(true);
                if (this.handler3 != null) {
                    this.handler3.requestFrame();
                }
            }
        }

    }

    /**
     * Stores the target for run() without any GL work, so it is meant to be called before start().
     * It also clears surfaceChanging so a later setSurface is accepted.
     */
    public void setDisplaySurface(SurfaceTexture surfaceTexture, int width, int height) {
        this.displaySurfaceTexture = surfaceTexture;
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        this.surfaceChanging.set(false);
    }

    public void setSurface(int compWidth, int compHeight, SurfaceTexture surfaceTexture, int surfaceWidth, int surfaceHeight) {
        // A switch needs no switch already in progress, a running thread, a non-null texture and
        // positive comp and surface sizes. Values identical to the current ones are logged and
        // ignored.
        if (!this.surfaceChanging.get() && this.running.get() && surfaceTexture != null && compWidth > 0 && compHeight > 0 && surfaceWidth > 0 && surfaceHeight > 0) {
            if (compWidth == this.compWidth && compHeight == this.compHeight && surfaceWidth == this.surfaceWidth && surfaceHeight == this.surfaceHeight && surfaceTexture == this.displaySurfaceTexture) {
                LSOLog.d("all value is same  switchCompSurface method not work ");
                return;
            }

            // The new values are parked in the pending fields and flagged. renderSurface copies
            // them into the live fields on the render thread, so drawing never sees a half-updated
            // size.
            this.pendingSurfaceTexture = surfaceTexture;
            this.pendingCompWidth = compWidth;
            this.pendingCompHeight = compHeight;
            this.pendingSurfaceWidth = surfaceWidth;
            this.pendingSurfaceHeight = surfaceHeight;
            this.surfaceChanging.set(true);
            Handler handler = this.handler3;
            handler.sendMessage(handler.obtainMessage(5));
            LSOLog.d("switchCompSurface work . newSurface != this.surface is: " + (this.pendingSurfaceTexture != this.displaySurfaceTexture));
            return;
        }

        // Refused calls are only logged. A null texture logs an error, and other refusals log the
        // running state.
        if (surfaceTexture == null) {
            LSOLog.e("set surface error.  surfaceTexture is null");
            return;
        }

        LSOLog.d(" switchCompSurface method not work  is Running is:" + this.running.get());
    }

    /**
     * Wraps the layer and index in a LayerPosition and posts it as message 11 to the render
     * thread. The request is dropped if the handler does not exist yet.
     */
    public void setLSOCamLayerPosition(LSOCamLayer camLayer, int position) {
        LayerPosition layerPosition = new LayerPosition(camLayer, position);
        if (this.handler3 != null) {
            Message msg = this.handler3.obtainMessage(11);
            msg.obj = layerPosition;
            this.handler3.sendMessage(msg);
        }

    }

    /**
     * Forwards the pause state to both lists and keeps a copy in activityPaused.
     */
    public void onActivityPaused(boolean paused) {
        this.activityPaused.set(paused);
        this.backGroundLayerList.setPaused(paused);
        this.layerList.setPaused(paused);
    }

    public boolean isRunning() {
        return this.running.get();
    }

    /**
     * Prefers a video background that is still preparing. Otherwise it returns the player of the
     * adopted background only when that layer is a VideoBackGroundLayer, and null in every other
     * case.
     */
    public MediaPlayer getMediaPlayer() {
        if (this.backGroundVideoLayer != null) {
            return this.backGroundVideoLayer.getMediaPlayer();
        } else {
            return this.backGroundLayer != null && this.backGroundLayer instanceof VideoBackGroundLayer ? ((VideoBackGroundLayer) this.backGroundLayer).getMediaPlayer() : null;
        }
    }

    /**
     * Returns the adopted background when there is one, and otherwise the video layer still
     * preparing, which can be null too.
     */
    public LSOCamLayer getBackGroundLayer() {
        return this.backGroundLayer == null ? this.backGroundVideoLayer : this.backGroundLayer;
    }

    /**
     * Fills the snapshot from layerList when it is empty and returns the live list itself, not a
     * copy. Callers that change it affect what refreshLayers later applies.
     */
    public List<LSOCamLayer> getOverLayerList() {
        synchronized (this) {
            if (this.overLayers.isEmpty()) {
                this.overLayers.addAll(this.layerList.getLayers());
            }

            return this.overLayers;
        }
    }

    public void setOverLayList(List<LSOCamLayer> overLayersList) {
        synchronized (this) {
            // A null or empty list is ignored. Otherwise the snapshot is replaced, a draw is
            // flagged, and any queued message 12 is removed before a new one is sent, so at most
            // one is pending.
            if (overLayersList != null && overLayersList.size() > 0) {
                this.overLayers.clear();
                this.overLayers.addAll(overLayersList);
                RenderHandler handler = this.handler3;
                if (handler != null) {
                    handler.landscapeRunnable.needsDraw.set(true);
                    handler.removeMessages(12);
                    handler.sendMessage(handler.obtainMessage(12));
                }
            }

        }
    }

    /**
     * Sizes pass through ScaleUtil.alignTo16. The renderer is rebuilt on the next offscreen
     * pass, and a null listener turns that pass off.
     */
    public void setOnAfterDrawSurfaceListener(int width, int height, OnAfterDrawSurfaceListener listener) {
        // Writing under afterDrawLock keeps the size, listener and pending flag consistent with
        // the offscreen pass in drawLayers.
        synchronized (this.afterDrawLock) {
            this.afterDrawTargetWidth = ScaleUtil.alignTo16(width);
            this.afterDrawTargetHeight = ScaleUtil.alignTo16(height);
            this.afterDrawListener = listener;
            this.afterDrawPending.set(true);
        }
    }

    public void setAllLayerTouchEnable(boolean isAble) {
        this.allLayerTouchEnable = isAble;
    }

    /**
     * Returns the layer that layerList reports under (x, y), or null when none is found.
     */
    public ILayerInterface getTouchPointLayer(float x, float y) {
        LSOCamLayer layer = this.layerList.getTouchLayer(x, y);
        if (layer != null) {
            return layer;
        } else if (this.allLayerTouchEnable) {
            LSOCamLayer allLayer = this.layerList.getTouchLayer(x, y);
            return (ILayerInterface) (allLayer != null ? allLayer : null);
        } else {
            return null;
        }
    }

    /**
     * Refused while a layer is being set, when not running, or while a video background is
     * preparing. The old background is removed before the new path is checked, so an invalid path
     * leaves no background at all.
     */
    public boolean setBackGroundBitmapPath(String bitmapPath) {
        if (this.layerSetting.get()) {
            LSOLog.e("setBackGroundBitmapPath error. is setting...");
            return false;
        } else if (this.running.get() && this.backGroundVideoLayer == null) {
            if (this.backGroundLayer != null) {
                this.backGroundLayerList.removeLayer(this.backGroundLayer);
                this.backGroundLayer = null;
            }

            AssetSource bitmap = new AssetSource(bitmapPath);
            if (bitmap.isValid()) {
                this.backGroundLayer = new ImageBackGroundLayer(bitmap);
                this.backGroundLayer.setCompAndViewSize(this.compWidth, this.compHeight, this.surfaceWidth, this.surfaceHeight);
                this.backGroundLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                this.backGroundLayer.setCurrentTimeUs(this.maxDuration);
                // The image is queued as pending. processFrame adds it on the render thread and
                // then clears layerSetting.
                this.backGroundLayerList.addPendingLayer(this.backGroundLayer);
                this.layerSetting.set(true);
                this.handler3.requestFrame();
                return true;
            } else {
                LSOLog.e("setBackGroundBitmapPath error. file path:" + bitmapPath);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Every refusal or unreadable file reports onSuccess(false) to the listener. On success the
     * result arrives later from initBackGroundVideo through sendSetCompleteMessage.
     */
    public void setBackGroundVideoPath(String videoFile, float audioVolume, OnSetCompletedListener listener) {
        if (this.layerSetting.get()) {
            if (listener != null) {
                listener.onSuccess(false);
            }

        } else {
            if (this.running.get() && this.backGroundVideoLayer == null) {
                BoxMediaInfo mediaInfo = new VideoMediaInfo(videoFile);
                if (mediaInfo.prepare() && mediaInfo.hasVideo()) {
                    this.setOnSetCompletedListener(listener);
                    this.backGroundVideoLayer = new VideoBackGroundLayer(mediaInfo, this.handler3, audioVolume);
                    // A negative volume is handed to the layer but not stored, so backGroundVolume
                    // keeps its previous value for initBackGroundVideo.
                    if (audioVolume >= 0.0F) {
                        this.backGroundVolume = audioVolume;
                    }

                    this.handler3.requestFrame();
                } else if (listener != null) {
                    listener.onSuccess(false);
                }

            } else {
                if (listener != null) {
                    LSOLog.e("setBackGroundVideoPath error. maybe is setting...");
                    listener.onSuccess(false);
                }

            }
        }
    }

    public void removeBackGroundLayer() {
        if (this.backGroundLayerList != null) {
            this.backGroundLayerList.removeAll();
            this.handler3.requestFrame();
        }

    }

    /**
     * Clears every foreground layer and resets greenLayerCount, so new green videos are accepted
     * again.
     */
    public void removeLayer() {
        if (this.layerList != null) {
            this.layerList.removeAll();
            this.greenLayerCount = 0;
            this.handler3.requestFrame();
        }

    }

    /**
     * Only decrements the green count for GreenMattingLayer or GreenImageLayer instances, and
     * never below 0. A frame is requested even when the layer is not in the list.
     */
    public void removeLayer(LSOCamLayer camLayer, OnRemoveCompletedListener removedListener) {
        if (this.running.get()) {
            if (this.layerList.contains(camLayer)) {
                if (this.greenLayerCount > 0 && (camLayer instanceof GreenMattingLayer || camLayer instanceof GreenImageLayer)) {
                    --this.greenLayerCount;
                }

                this.setOnRemoveCompletedListener(removedListener);
                this.layerList.removeLayer(camLayer);
            }

            this.handler3.requestFrame();
        }

    }

    public LSOCamLayer addGifPath(String gifPath) {
        if (this.running.get()) {
            try {
                LSOAsset asset = new LSOAsset(gifPath);
                if (asset.isGif()) {
                    // Clears any add listener left by an earlier green request, so that listener
                    // is not fired for this plain layer.
                    this.setOnAddPathListener((OnAddPathListener) null);
                    GifLayer2 layer = new GifLayer2(asset.gifSource);
                    layer.setCompAndViewSize(this.compWidth, this.compHeight, this.surfaceWidth, this.surfaceHeight);
                    // Uses the same area rule as applyGreenLayer: VIDEO_SCALE_TYPE when the GIF
                    // has more pixels than the comp, ORIGINAL otherwise.
                    layer.setScaleType(layer.originalHeight * layer.originalWidth > this.compWidth * this.compHeight ? LSOScaleType.VIDEO_SCALE_TYPE : LSOScaleType.ORIGINAL);
                    layer.setCurrentTimeUs(this.maxDuration);
                    layer.setLooping(true);
                    this.layerList.addPendingLayer(layer);
                    this.handler3.requestFrame();
                    // The caller blocks in awaitAdded and gets the layer back only once that call
                    // returns.
                    layer.awaitAdded();
                    return layer;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LSOLog.e("add gif path error. ", e);
            }
        }

        return null;
    }

    public LSOCamLayer addBitmapLayer(Bitmap bitmap) {
        if (this.running.get()) {
            try {
                // Unlike the path overload below, this one also passes the Context to the new
                // layer.
                LSOAsset asset = new LSOAsset(bitmap);
                if (asset.isBitmap()) {
                    this.setOnAddPathListener((OnAddPathListener) null);
                    BitmapLayer layer = new BitmapLayer(asset.bitmapSource);
                    layer.setContext(this.context);
                    layer.setCompAndViewSize(this.compWidth, this.compHeight, this.surfaceWidth, this.surfaceHeight);
                    layer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                    layer.setCurrentTimeUs(this.maxDuration);
                    this.layerList.addPendingLayer(layer);
                    this.handler3.requestFrame();
                    layer.awaitAdded();
                    return layer;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public LSOCamLayer addBitmapLayer(String bitmapPath) {
        if (this.running.get()) {
            try {
                LSOAsset asset = new LSOAsset(bitmapPath);
                if (asset.isBitmap()) {
                    this.setOnAddPathListener((OnAddPathListener) null);
                    BitmapLayer layer = new BitmapLayer(asset.bitmapSource);
                    layer.setCompAndViewSize(this.compWidth, this.compHeight, this.surfaceWidth, this.surfaceHeight);
                    layer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                    layer.setCurrentTimeUs(this.maxDuration);
                    this.layerList.addPendingLayer(layer);
                    this.handler3.requestFrame();
                    layer.awaitAdded();
                    return layer;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Has no running check, unlike the asset-based add methods. It relies on handler3 already
     * existing, and width or height of zero or less is refused with a log.
     */
    public LSOCamLayer addNv21Layer(int texWidth, int texHeight, int cameraFacing, boolean needFlip) {
        if (texWidth > 0 && texHeight > 0) {
            this.setOnAddPathListener((OnAddPathListener) null);
            Nv21Layer layer = new Nv21Layer(texWidth, texHeight, cameraFacing, needFlip);
            layer.setContext(this.context);
            layer.setCompAndViewSize(this.compWidth, this.compHeight, this.surfaceWidth, this.surfaceHeight);
            layer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
            this.layerList.addPendingLayer(layer);
            this.handler3.requestFrame();
            layer.awaitAdded();
            return layer;
        } else {
            LSOLog.e("addNv21Layer error. width height is " + texWidth + " x " + texHeight);
            return null;
        }
    }

    /**
     * The layer is added at ORIGINAL scale and switched to CROP_FILL_COMPOSITION after awaitAdded
     * only when setFillScale is true. A targetPosition of -1 leaves it where layerList adds it.
     */
    public LSOCamLayer addSurfaceLayer(int width, int height, boolean setFillScale, int targetPosition) {
        if (width > 0 && height > 0) {
            this.setOnAddPathListener((OnAddPathListener) null);
            SurfaceLayer layer = new SurfaceLayer(width, height, this.handler3);
            layer.setContext(this.context);
            layer.setCompAndViewSize(this.compWidth, this.compHeight, this.surfaceWidth, this.surfaceHeight);
            layer.setScaleType(LSOScaleType.ORIGINAL);
            // The layer is moved to the requested position once it has been added.
            if (targetPosition != -1) {
                // There is a single slot, so a second call with a position before processFrame
                // runs replaces the first pending move.
                this.surfaceLayer = layer;
                this.surfaceLayerIndex = targetPosition;
            }

            this.layerList.addPendingLayer(layer);
            if (this.handler3 != null) {
                this.handler3.requestFrame();
            }
            layer.awaitAdded();
            if (setFillScale) {
                layer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
            }

            return layer;
        } else {
            LSOLog.e("addSurfaceLayer error. width height is " + width + " x " + height);
            return null;
        }
    }

    public void setFrontCamera(boolean isFront) {
        this.frontCamera = isFront;
    }

    /**
     * One green request runs at a time: it is refused while layerSetting is set or greenLayer is
     * still held, and processFrame nulls greenLayer after reporting. Images go straight to
     * applyGreenLayer, and videos go either to a direct GreenMattingLayer or to a background
     * GreenMattingTask.
     */
    public void addGreenFileAsync(String greenFile, boolean isVideo, OnAddPathListener greenListener) {
        if (!this.layerSetting.get() && this.greenLayer == null) {
            if (this.running.get()) {
                this.greenLayer = null;
                if (ScaleUtil.isImageFile(greenFile)) {
                    AssetSource imageSource = new AssetSource(greenFile);
                    if (imageSource.isValid()) {
                        this.greenLayer = new ImageBackGroundLayer(imageSource);
                        this.applyGreenLayer(greenListener, true);
                    } else if (greenListener != null) {
                        greenListener.onSuccess((LSOCamLayer) null, false);
                    }

                } else {
                    VideoMediaInfo mediaInfo = new VideoMediaInfo(greenFile);
                    if (mediaInfo.prepare() && mediaInfo.hasVideo()) {
                        // Videos are accepted only while greenLayerCount is at most 5 and
                        // getDurationUs is at most 120000000. Otherwise the listener gets an
                        // immediate failure.
                        if (this.greenLayerCount <= 5 && mediaInfo.getDurationUs() <= 120000000L) {
                            // Large videos, or when requested, are matted by a background task first.
                            if (mediaInfo.getWidth() * mediaInfo.getHeight() <= 2088960 && !isVideo) {
                                ++this.greenLayerCount;
                                this.greenLayer = new GreenMattingLayer(this.context, mediaInfo);
                                this.applyGreenLayer(greenListener, true);
                            } else {
                                ++this.greenLayerCount;
                                this.setOnAddPathListener(greenListener);
                                // The task reports progress through ProgressListenerAdapter and
                                // its result through CompletionListener, both given this instance.
                                // The listener is also registered for processFrame's later
                                // sendAddPathCompleted.
                                this.greenMattingTask = new GreenMattingTask(this.context, mediaInfo);
                                this.greenMattingTask.setOnProgressListener(new ProgressListenerAdapter(this));
                                this.greenMattingTask.setOnCompletedListener(new CompletionListener(this, greenListener));
                                this.greenMattingTask.start();
                            }

                        } else {
                            greenListener.onSuccess((LSOCamLayer) null, false);
                        }
                    } else if (greenListener != null) {
                        greenListener.onSuccess((LSOCamLayer) null, false);
                    }
                }
            } else if (greenListener != null) {
                greenListener.onSuccess((LSOCamLayer) null, false);
            }
        } else {
            LSOLog.e("addGreenFileAsync error. is setting...");
            greenListener.onSuccess((LSOCamLayer) null, false);
        }
    }

    /**
     * Returns true at once if already running. Otherwise it waits for a previous render thread to
     * release, starts a new thread, and returns initSuccess after run() notifies or 3 s pass.
     */
    public boolean start() {
        if (this.running.get()) {
            return true;
        }

        // Wait for a previous render thread to be released.
        if (!released.get()) {
            LSOLog.e(this.getClass().getName() + " start. but  is not released.");
            ScaleUtil.sleepMs(30);
        }

        for (int i = 0; !released.get() && i < 100; i++) {
            ScaleUtil.sleepMs(1);
        }

        // A thread still referenced here has not reached its finally block. It is joined for up to
        // 2 s before a new thread is created.
        if (renderThread != null) {
            try {
                released.set(true);
                renderThread.join(2000L);
                renderThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        renderThread = new Thread(this);
        renderThread.start();
        synchronized (this.startLock) {
            try {
                // run() calls notifyStarted on every outcome, and this wait is also bounded at
                // 3000 ms, so start() cannot hang indefinitely.
                this.startLock.wait(3000L);
            } catch (InterruptedException e) {
                LSOLog.e("Camera Runnable wait out.", e);
            }
        }

        return this.initSuccess;
    }

    public static AtomicBoolean getReleased() {
        return released;
    }

    public static RenderHandler getHandler(LSOCustomLandScapeRunnable landScapeRunnable) {
        return landScapeRunnable.handler3;
    }

    /**
     * Looper.myLooper returns the calling thread's looper, so this must run on the render thread.
     * Quitting it ends Looper.loop in run() and lets the cleanup in finally execute.
     */
    public static void quitLooper() {
        Looper.myLooper().quit();
    }

    public static long getLastDrawTime(LSOCustomLandScapeRunnable landScapeRunnable) {
        return landScapeRunnable.lastDrawTime;
    }

    public static AtomicBoolean getRunning(LSOCustomLandScapeRunnable landScapeRunnable) {
        return landScapeRunnable.running;
    }

    /**
     * Returns the same layer it stores, so a caller can assign and use the layer in one
     * expression.
     */
    public static LSOCamLayer setGreenLayer(LSOCustomLandScapeRunnable landScapeRunnable, LSOCamLayer camLayer) {
        landScapeRunnable.greenLayer = camLayer;
        return camLayer;
    }

    public static int getTimerPeriodSlow(LSOCustomLandScapeRunnable landScapeRunnable) {
        return landScapeRunnable.timerPeriodSlow;
    }

    public static GreenMattingTask getGreenMattingTask(LSOCustomLandScapeRunnable landScapeRunnable) {
        return landScapeRunnable.greenMattingTask;
    }

    public static AtomicBoolean getNeedsDraw(LSOCustomLandScapeRunnable landScapeRunnable) {
        return landScapeRunnable.needsDraw;
    }

    public void setOnCameraSizeChangedListener(OnCameraSizeChangedListener listener) {
        this.cameraSizeListener = listener;
    }

    /**
     * Applies one frame's worth of pending work in a fixed order. It finishes a size change,
     * handles the background, applies foreground removals (notifying the remove listener), then
     * applies additions, and draws only if needsDraw is set.
     */
    public static void processFrame(LSOCustomLandScapeRunnable landScapeRunnable) {
        landScapeRunnable.swapLayerLists();
        if (landScapeRunnable.sizeChangePending) {
            landScapeRunnable.sizeChangePending = false;
            landScapeRunnable.cameraSizeChanging.set(false);
        }

        if (landScapeRunnable.backGroundVideoLayer != null) {
            landScapeRunnable.initBackGroundVideo();
        } else {
            // Pending background removals run before additions. layerSetting is cleared only when
            // an addition actually happened, which ends a setBackGroundBitmapPath request.
            landScapeRunnable.backGroundLayerList.removePendingLayers();
            if (landScapeRunnable.backGroundLayerList.addPendingLayers()) {
                landScapeRunnable.layerSetting.set(false);
            }
        }

        if (landScapeRunnable.layerList.removePendingLayers()) {
            landScapeRunnable.sendNotifyMessage();
        }

        // After additions, a pending surface layer move is applied and a waiting green layer is
        // reported and released from the field. The overLayers snapshot is then refreshed under
        // the same lock its readers use.
        if (landScapeRunnable.layerList.addPendingLayers()) {
            if (landScapeRunnable.surfaceLayerIndex != -1) {
                landScapeRunnable.layerList.setLayerPosition(new LayerPosition(landScapeRunnable.surfaceLayer, landScapeRunnable.surfaceLayerIndex));
                landScapeRunnable.surfaceLayerIndex = -1;
            }

            if (landScapeRunnable.greenLayer != null) {
                landScapeRunnable.sendAddPathCompleted(landScapeRunnable.greenLayer);
                landScapeRunnable.greenLayer = null;
            }

            landScapeRunnable.layerSetting.set(false);
            synchronized (landScapeRunnable) {
                landScapeRunnable.overLayers.clear();
                landScapeRunnable.overLayers.addAll(landScapeRunnable.layerList.getLayers());
            }
        }

        if (landScapeRunnable.needsDraw.get()) {
            landScapeRunnable.drawLayers();
        }

    }

    /**
     * Applies a surface switch queued by setSurface once all four pending values are usable. It
     * does nothing unless surfaceChanging is set and the pending texture and sizes are valid.
     */
    public static void renderSurface(LSOCustomLandScapeRunnable landScapeRunnable) {
        landScapeRunnable.swapLayerLists();
        if (landScapeRunnable.surfaceChanging.get() && landScapeRunnable.pendingSurfaceTexture != null && landScapeRunnable.pendingSurfaceWidth > 0 && landScapeRunnable.pendingSurfaceHeight > 0) {
            // A new surface texture needs a new window surface.
            if (landScapeRunnable.pendingSurfaceTexture != landScapeRunnable.displaySurfaceTexture) {
                if (landScapeRunnable.windowSurface != null) {
                    landScapeRunnable.windowSurface.release();
                    landScapeRunnable.windowSurface = null;
                }

                landScapeRunnable.windowSurface = (new EglWindowSurface(landScapeRunnable.eglCore, new Surface(landScapeRunnable.pendingSurfaceTexture)));
                if (!landScapeRunnable.windowSurface.isCreated()) {
                    if (landScapeRunnable.eglCore != null) {
                        landScapeRunnable.eglCore.release();
                        landScapeRunnable.eglCore = null;
                    }

                    LSOLog.e(landScapeRunnable.getClass().getName() + " build window surface error.");
                    landScapeRunnable.sendErrorMessage(1202);
                    landScapeRunnable.cancel();
                    landScapeRunnable.running.set(false);
                    return;
                }

                landScapeRunnable.displaySurfaceTexture = landScapeRunnable.pendingSurfaceTexture;
            }

            // Sizes change even when the texture is the same, so a call that only resizes still
            // takes effect.
            landScapeRunnable.compWidth = landScapeRunnable.pendingCompWidth;
            landScapeRunnable.compHeight = landScapeRunnable.pendingCompHeight;
            landScapeRunnable.surfaceWidth = landScapeRunnable.pendingSurfaceWidth;
            landScapeRunnable.surfaceHeight = landScapeRunnable.pendingSurfaceHeight;
            landScapeRunnable.windowSurface.makeCurrent();
            GlViewport.setViewport(landScapeRunnable.surfaceWidth, landScapeRunnable.surfaceHeight);
            GlUtils.clearColor(0.0F, 0.0F, 0.0F, 0.0F);
            GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);
            // Each list is locked while its layers get the new comp and view size, so the sizes
            // are not applied to a list that is being changed at the same moment.
            synchronized (landScapeRunnable.layerList) {
                for (LSOCamLayer layer : landScapeRunnable.layerList.getLayers()) {
                    layer.setCompAndViewSize(landScapeRunnable.compWidth, landScapeRunnable.compHeight, landScapeRunnable.surfaceWidth, landScapeRunnable.surfaceHeight);
                }
            }
            synchronized (landScapeRunnable.backGroundLayerList) {
                for (LSOCamLayer layer : landScapeRunnable.backGroundLayerList.getLayers()) {
                    layer.setCompAndViewSize(landScapeRunnable.compWidth, landScapeRunnable.compHeight, landScapeRunnable.surfaceWidth, landScapeRunnable.surfaceHeight);
                }
            }

            // Clearing the flag last lets setSurface accept the next switch only after this one is
            // fully applied.
            landScapeRunnable.surfaceChanging.set(false);
        }

    }

    static {
        // Starting at true lets the first start() of any instance skip the release wait.
        released = new AtomicBoolean(true);
    }
}
