// Stand-in for the video SDK's base of a picture layer in an AEx composition: keeps the layer's time, frame, placement and texture and runs its subclass's hooks in the players' order; draws nothing visible (no renderer here).
package com.lansosdk.box;

public class MediaLayer {
    public final int type;
    public int frameNumber;
    public long currentTimeUs;
    /** The layer shows a picture (not a decoded video). */
    public boolean bitmapSource;

    public int width, height;
    public long startUs, durationUs;
    public float x, y, rotation, alpha = 1f;
    public boolean flip, visible = true;
    public int textureId = -1;
    /** The texture handed on by the last draw (-1 before any). */
    public int drawnTextureId = -1;
    public int padWidth, padHeight, viewWidth, viewHeight, exportWidth, exportHeight;
    public long compDurationUs;
    public boolean prepared, exporting, paused, released, frameDirty;
    public LSOScaleType scaleType = LSOScaleType.NONE;

    public MediaLayer(int type) {
        this.type = type;
    }

    // -- set-up and placement, under the names each layer uses

    public void setupLayer(Object owner, int width, int height, long durationUs) {
        this.width = width;
        this.height = height;
        this.durationUs = durationUs;
    }

    public void initLayer(Object owner, int width, int height, long durationUs) {
        setupLayer(owner, width, height, durationUs);
    }

    public void setStartUs(long startUs) {
        this.startUs = startUs;
    }

    public void setStartTimeUs(long startUs) {
        setStartUs(startUs);
    }

    public void setSize(float width, float height) {
        this.width = (int) width;
        this.height = (int) height;
    }

    public void setTranslation(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setPosition(float x, float y) {
        setTranslation(x, y);
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setOpacity(float alpha) {
        setAlpha(alpha);
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    // -- the players' calls

    public void setCompositionInfo(int padWidth, int padHeight, long compDurationUs) {
        this.padWidth = padWidth;
        this.padHeight = padHeight;
        this.compDurationUs = compDurationUs;
    }

    public void setDrawPadSize(int padWidth, int padHeight, long compDurationUs) {
        setCompositionInfo(padWidth, padHeight, compDurationUs);
    }

    public void setSurfaceSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public void setViewSize(int viewWidth, int viewHeight) {
        setSurfaceSize(viewWidth, viewHeight);
    }

    public void prepareLayer() {
        prepared = true;
        notifyReady();
        onStart();
    }

    public void prepare() {
        prepareLayer();
    }

    public void setFrameIndex(int frame) {
        this.frameNumber = frame;
    }

    public void setCurrentTimeUs(long timeUs) {
        this.currentTimeUs = timeUs;
    }

    public void setTimeUs(long timeUs) {
        setCurrentTimeUs(timeUs);
    }

    /** The current time lies in the layer's range and the layer has a frame for it. */
    public boolean isVisible() {
        return !released && currentTimeUs >= startUs && currentTimeUs <= startUs + durationUs
                && isFrameReady() && isFrameAvailable();
    }

    /** Takes the current frame: its texture, then the layer's values at this frame. */
    public void updateFrame() {
        updateTexture();
        drawFrame();
        onPrepareFrame();
    }

    /** Hands the layer's texture on (no renderer here: nothing is drawn). */
    public void drawLayer() {
        if (visible) {
            drawnTextureId = textureId;
        }
    }

    public void draw() {
        drawLayer();
    }

    public void switchToExport() {
        exporting = true;
    }

    public void prepareExport() {
        switchToExport();
    }

    public void setExportSize(int width, int height) {
        this.exportWidth = width;
        this.exportHeight = height;
    }

    public void resetState() {
        stopPlayback();
        onReset();
    }

    public void reset() {
        resetState();
    }

    public void pause() {
        onPause();
    }

    public void resumeLayer() {
        paused = false;
        onResume();
    }

    public void resume() {
        resumeLayer();
    }

    public void pauseLayer() {
        pause();
    }

    public void releaseLayer() {
        release();
    }

    public void setScaleType(LSOScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void release() {
        onRelease();
        releaseAsset();
        released = true;
    }

    // -- hooks that the layers override

    public int notifyReady() {
        return 0;
    }

    public int onStart() {
        return 0;
    }

    public boolean isFrameReady() {
        return true;
    }

    public boolean isFrameAvailable() {
        return true;
    }

    public void updateTexture() {
    }

    public void drawFrame() {
        frameDirty = false;
    }

    public void onPrepareFrame() {
        frameDirty = false;
    }

    public void markFrameDirty() {
        frameDirty = true;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void stopPlayback() {
        drawnTextureId = -1;
    }

    public void onReset() {
        drawnTextureId = -1;
    }

    public void releaseAsset() {
    }

    public void onRelease() {
        textureId = -1;
    }
}
