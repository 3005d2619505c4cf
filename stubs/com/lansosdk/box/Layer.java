// Stand-in for the video SDK's drawing layer (its engine is not in the tree): a camera-engine layer (LSOCamLayer)
// that shows one GL texture and tells the render list when it has been added. It also has the draw-pad engine's
// layer shape (a layer of the pad's size that makes its own texture in hooks): when the camera engine draws such a
// layer, its set-up hooks run once and its update hooks each frame, and the texture they hand over is shown.
package com.lansosdk.box;

import android.view.View;

import app.filters.ShaderFilter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class Layer extends LSOCamLayer {
    private final CountDownLatch added = new CountDownLatch(1);
    /** The texture that the layer shows, -1 until it has one. */
    protected int textureId = -1;

    // ---- the draw-pad engine's layer shape ----
    /** The pad (composition) size, taken from the camera engine's composition before the hooks run. */
    protected int padWidth;
    protected int padHeight;
    /** The picture's own size, and the size it is shown at on the pad (0: the layer size). */
    protected int sourceWidth;
    protected int sourceHeight;
    protected int displayWidth;
    protected int displayHeight;
    /** The size the layer's own drawing is made at. */
    protected float baseWidth;
    protected float baseHeight;
    /** The size of the texture the layer uploads. */
    protected int textureWidth;
    protected int textureHeight;
    /** The layer's placement, for its own draw hooks (under both names the layers use). */
    protected TransformFilter transform;
    protected TransformFilter transformFilter;
    /** The texture the hooks handed over, under the names their draw hooks read. */
    protected int textureHandle = -1;
    protected int currentTexture = -1;
    protected int layerTextureId = -1;
    protected int inputTexture = -1;
    /** Frames updated so far. */
    protected int frameCount;
    /** The composition time of the frame being made, in us. */
    protected long currentPtsUs;
    private boolean padPrepared;
    private volatile boolean pendingAdd;

    protected Layer(int type) {
        super(type);
    }

    /**
     * A draw-pad layer of width x height; filter (may be null) is its first filter. mode is the pad's update mode,
     * which the camera engine has no use for: it draws every layer each frame.
     */
    protected Layer(int width, int height, ShaderFilter filter, DrawPadUpdateMode mode) {
        super(0);
        setSource(null, width, height, Long.MAX_VALUE);
        if (filter != null) {
            addFilter(filter);
        }
    }

    /** Called by the render list once the layer is in it. */
    void onAdded() {
        pendingAdd = false;
        added.countDown();
    }

    /** Waits up to 2 s for the render thread to add the layer; false when it didn't. */
    public boolean awaitAdded() {
        try {
            return added.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public void drawFBO() {
        runPadHooks();
        setLastFilterId(textureId);
        super.drawFBO();
    }

    /** The draw-pad hooks, on the render thread: set-up once, then an update each frame while the layer may update. */
    private void runPadHooks() {
        if (getCompWidth() > 0) {
            padWidth = getCompWidth();
            padHeight = getCompHeight();
            currentPtsUs = currentTimeUs;
        }
        if (!padPrepared) {
            padPrepared = true;
            init();
            onGlPrepare();
            onInitialize();
            onCreate();
            setup();
        }
        if (canUpdate()) {
            beforeUpdate();
            onUpdateFrame();
            prepareFrame();
            onUpdateTexture();
            onUpdate();
            drawBefore();
            frameCount++;
        }
    }

    /** The set-up hooks have run. */
    public boolean isReady() {
        return padPrepared;
    }

    /** Set-up hooks (GL thread); 0 when done. */
    public int init() {
        return 0;
    }

    public int onGlPrepare() {
        return 0;
    }

    public int onInitialize() {
        return 0;
    }

    public int onCreate() {
        return 0;
    }

    public int setup() {
        return 0;
    }

    /** Update hooks: the subclass makes its texture for the current time and hands it over. */
    public void beforeUpdate() {
    }

    public void onUpdateFrame() {
    }

    public void prepareFrame() {
    }

    public void onUpdateTexture() {
    }

    public void onUpdate() {
    }

    public void drawBefore() {
    }

    /** Draw hooks of the draw-pad engine, which draws the layer itself with its transform. */
    public void beforeDraw() {
    }

    public void onDrawFrame() {
    }

    public void draw() {
    }

    public void onDraw() {
    }

    public void afterDraw() {
    }

    public void onFrameEnd() {
    }

    /** Life-cycle hooks of the draw-pad engine. */
    public void onIdle() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onActivate() {
    }

    public void onDeactivate() {
    }

    /** The layer's frames come from outside the composition (a camera). */
    public boolean isExternalSource() {
        return false;
    }

    /** The layer's source starts again at its end. */
    public boolean isLooping() {
        return false;
    }

    /** Replaces the layer's filters with filter. */
    public void switchFilterTo(ShaderFilter filter) {
        setFilter(filter);
    }

    /** The layer's frames don't follow the composition's time stamps (a live source). */
    public boolean isRealtime() {
        return false;
    }

    /** The layer is updated when the app asks, not every frame. */
    public boolean isManualUpdate() {
        return false;
    }

    public void onDestroy() {
    }

    public void onRelease() {
        release();
    }

    public void releaseLayer() {
        release();
    }

    /** The layer has left the pad. */
    public void onDetached() {
    }

    public void pauseLayer() {
        onPause();
    }

    public void resumeLayer() {
        onResume();
    }

    public void stopLayer() {
        onStop();
    }

    /** The layer has a texture to show. */
    public boolean isFrameAvailable() {
        return textureId != -1;
    }

    public boolean isPrepared() {
        return isReady();
    }

    public boolean canUpdate() {
        return !isRemoved();
    }

    public boolean canDraw() {
        return isVisible() && !pendingAdd;
    }

    public boolean shouldDraw() {
        return canDraw();
    }

    /** Waits until the layer is in the render list (a subclass waits for its own first frame). */
    public boolean waitForInit() {
        return awaitAdded();
    }

    public boolean waitForFrame() {
        return awaitAdded();
    }

    public boolean awaitFrame() {
        return awaitAdded();
    }

    public boolean waitForSetup() {
        return awaitAdded();
    }

    /** Hands over the texture that the layer shows. */
    public void setTextureId(int id) {
        textureId = id;
        textureHandle = id;
        currentTexture = id;
        layerTextureId = id;
        inputTexture = id;
    }

    /** The texture the layer shows. */
    public int getOutputTexture() {
        return textureId;
    }

    public void setLayerTexture(int id) {
        setTextureId(id);
    }

    public void setInputTexture(int id) {
        setTextureId(id);
    }

    /** The picture's own size. */
    public void setSourceSize(int width, int height) {
        sourceWidth = width;
        sourceHeight = height;
    }

    public void setContentSize(int width, int height) {
        setSourceSize(width, height);
    }

    /** Shows the layer at its display size (its layer size while none is set). */
    public void updateLayout() {
        float w = displayWidth > 0 ? displayWidth : layerWidth;
        float h = displayHeight > 0 ? displayHeight : layerHeight;
        if (w > 0 && h > 0) {
            setScaledValue(w, h);
        }
    }

    public void applyLayerSize() {
        updateLayout();
    }

    public void applyLayout() {
        updateLayout();
    }

    public void updateViewport() {
        updateLayout();
    }

    /** The size the layer is shown at. */
    public void setOutputSize(float width, float height) {
        displayWidth = (int) width;
        displayHeight = (int) height;
        updateLayout();
    }

    /** Scales the layer's own size (the source size) by scale, or by scaleW and scaleH. */
    public void setScale(float scale) {
        setScale(scale, scale);
    }

    public void setScale(float scaleW, float scaleH) {
        setScaledValue(getOriginalWidth() * scaleW, getOriginalHeight() * scaleH);
    }

    /** The layer is shown from startUs to endUs of the composition. */
    public void setDisplayTimeRange(long startUs, long endUs) {
        setStartTimeOfComp(startUs);
        setDisplayDurationUs(endUs - startUs);
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public float getOpacity() {
        return getOpacityPercent();
    }

    /** What the draw hooks hand to their transform: the layer's opacity. */
    public float getDrawOption() {
        return getOpacityPercent();
    }

    public float getDrawMode() {
        return getOpacityPercent();
    }

    @Override
    public void release() {
        if (textureId != -1) {
            GlUtil.deleteTexture(textureId);
            textureId = -1;
        }
        super.release();
    }
    // ---- the draw pad's frame calls (the pad runnables) ----
    /** The pad size that the layer is drawn on. */
    public void setPadSize(int width, int height) {
        padWidth = width;
        padHeight = height;
    }

    /** The pad time of the frame being made, in us. */
    public void setFramePts(long ptsUs) {
        currentPtsUs = ptsUs;
    }

    public void setPresentationTimeUs(long ptsUs) {
        setFramePts(ptsUs);
    }

    /** Queued for the pad's thread, which adds it at its next frame; not drawn until then. */
    public void markPending() {
        pendingAdd = true;
    }

    /** Leaves the pad at its next frame. */
    public void setRemoved() {
        removeFromComp();
    }

    /** Draws the layer on the pad: its set-up hooks once, its update hooks, then its draw hooks. */
    public void drawFrame() {
        runPadHooks();
        beforeDraw();
        onDrawFrame();
        draw();
        onDraw();
    }

    public void finishFrame() {
        afterDraw();
        onFrameEnd();
    }

    public void releaseGlResources() {
        if (textureId != -1) {
            GlUtil.deleteTexture(textureId);
            textureId = -1;
        }
    }
}
