/*
 * Draws one animated asset as a layer, driving its size, position, rotation and alpha from
 * per-frame key data. isFrameReady runs first each frame. It looks up the key frame for the
 * current frame number and keeps it in currentFrame, which drawFrame then applies before handing a
 * texture to the base layer. For bitmap-backed assets, drawFrame also uploads the bitmap to a GL
 * texture and renders it through a BitmapRenderer, rebuilding both whenever the asset flags a new
 * bitmap. The asset is paused on stop, on release, and when a frame inside its range has no valid
 * key frame.
 */
package com.lansosdk.box;

import frames.DecodedFrame;

import media.frame.ImageFrameInfo;

/**
 * 绘制一个Aex到画面。
 *
 */
public final class AexDrawLayer extends MediaLayer {
    /**
     * True when the asset was already prepared at construction; selects the bitmap path both in
     * the constructor and in drawFrame.
     */
    private boolean isImageAsset;
    /**
     * GL texture holding the uploaded bitmap; -1 means nothing has been uploaded yet, which forces
     * the first upload in drawFrame.
     */
    private int sourceTextureId = -1;
    /**
     * Key frame found by isFrameReady for the current frame number and consumed by drawFrame.
     */
    private DecodedFrame currentFrame;
    private BitmapRenderer filter = null;
    private boolean paused = false;

    private int assetWidth;
    private int assetHeight;

    private int textureWidth;
    private int textureHeight;

    private ImageFrameInfo asset;

    /**
     * Set by each applied frame and cleared when isFrameReady pauses playback, so that pause
     * happens once per run of invalid frames.
     */
    private boolean needsRedraw;
    private int frameIndex;
    private String assetPath;
    private int layerIndex = 0;
    private LSOScaleType scaleType = LSOScaleType.NONE;

    @Override
    public final int notifyReady() {
        super.notifyReady();
        // Setting frameReady and notifying inside the same lock keeps the flag and the wake-up
        // consistent for a thread waiting on frameLock.
        synchronized (frameLock) {
            frameReady = true;
            frameLock.notify();
        }
        return 0;
    }

    public AexDrawLayer(ImageFrameInfo asset) {
        super(1);
        this.isImageAsset = asset.isPrepared();
        if (!isImageAsset) {
            // Unprepared assets take their size from the declared image size passed through
            // ScaleUtil.alignTo16Ceil; prepared ones use the bitmap's real pixel size.
            assetWidth = ScaleUtil.alignTo16Ceil(asset.imageWidth);
            assetHeight = ScaleUtil.alignTo16Ceil(asset.imageHeight);
            this.assetPath = asset.imageId;
        } else {
            assetWidth = asset.frameBitmap.getWidth();
            assetHeight = asset.frameBitmap.getHeight();
            bitmapSource = true;
        }
        setupLayer(null, assetWidth, assetHeight, asset.durationUs);
        setStartUs(asset.startUs);
        this.asset = asset;
    }

    @Override
    public final void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public final void releaseAsset() {
        if (asset != null) {
            asset.pause();
        }
    }

    @Override
    public final void drawFrame() {
        if (currentFrame != null && ScaleUtil.isAexReady()) {

            frameIndex = super.frameNumber;
            // Layer size is the asset size scaled by the key frame, e.g. 400x300 with scaleX 0.5
            // and scaleY 2 gives 200x600.
            setSize(assetWidth * currentFrame.scaleX, assetHeight
                    * currentFrame.scaleY);

            setTranslation(currentFrame.translateX, currentFrame.translateY);

            setRotation(currentFrame.rotation);
            setAlpha(currentFrame.alpha);
            setFlip(currentFrame.valid);
            needsRedraw = true;

            if (isImageAsset) {
                // Reuploads on the first draw or whenever the asset reports a new bitmap;
                // clearReady consumes that signal so each bitmap is uploaded once.
                if (sourceTextureId == -1 || asset.isReady()) {
                    asset.clearReady();
                    assetWidth = asset.frameBitmap.getWidth();
                    assetHeight = asset.frameBitmap.getHeight();
                    setupLayer(null, assetWidth, assetHeight, asset.durationUs);
                    textureWidth = asset.frameBitmap.getWidth();
                    textureHeight = asset.frameBitmap.getHeight();

                    // The previous texture is deleted before loading the new one, so replaced
                    // bitmaps do not keep GL textures alive.
                    if (sourceTextureId != -1) {
                        GlUtil.deleteTexture(sourceTextureId);
                    }

                    sourceTextureId = GlUtil.loadTexture(asset.frameBitmap,
                            -1, false);

                    // The renderer is rebuilt because its texture and output sizes are fixed when
                    // it is constructed.
                    if (filter != null) {
                        filter.release();
                        filter = null;
                    }
                    filter = new BitmapRenderer(textureWidth, textureHeight,
                            assetWidth, assetHeight);
                    filter.setScaleType(LSOScaleType.ORIGINAL);

                }

                // While the asset reports busy, the renderer's offset and padding are reset to
                // zero before rendering.
                if (asset.isBusy()) {
                    BitmapRenderer render = filter;
                    asset.clearBusyThree();
                    asset.clearBusyFour();
                    render.setOffset(0f, 0f);
                    asset.clearBusyOne();
                    asset.clearBusyTwo();
                    render.setPadding(0f, 0f);
                }

                // The rendered result becomes the texture passed to the base layer below.
                textureId = filter.render(sourceTextureId);
            }
            setTextureId(textureId);
            super.drawFrame();
        } else {
            // Without a key frame, or when ScaleUtil.isAexReady is false, nothing is drawn for
            // this frame and only a log call is made.
            ScaleUtil.logAexNotAuthorized();
        }
    }

    @Override
    public final void release() {
        super.release();
        stopPlayback();

        if (filter != null) {
            filter.release();
            filter = null;
        }

        // Resetting to -1 keeps a second release from deleting the same texture id again.
        if (sourceTextureId != -1) {
            GlUtil.deleteTexture(sourceTextureId);
            sourceTextureId = -1;
        }

        LSOLog.d("Aex Draw Layer release...");
    }

    private int textureId = -1;
    private volatile boolean frameReady = false;
    private final Object frameLock = new Object();

    @Override
    public final void stopPlayback() {
        super.stopPlayback();
        if (asset != null) {
            asset.pause();
        }
    }

    @Override
    public final void updateTexture() {
        if (asset != null && asset.compositor != null) {
            asset.compositor.update();
        }
    }

    @Override
    public final boolean isFrameReady() {
        if (asset != null) {
            boolean prepared;
            // The prepared state is read under asset.lock so it is seen consistently with other
            // code holding that lock.
            synchronized (asset.lock) {
                prepared = asset.isPrepared();
            }
            // Only frames inside the inclusive range [inFrame, outFrame] can draw, e.g. with
            // 10..50 frame 50 is looked up and frame 51 returns false.
            if (prepared && frameNumber >= asset.inFrame && frameNumber <= asset.outFrame) {
                currentFrame = asset.findKeyFrameAt(frameNumber);
                if (currentFrame != null && currentFrame.valid) {
                    return true;
                }

                // A missing or invalid key frame inside the range pauses the asset, but only if a
                // frame was drawn since the last such pause.
                if (needsRedraw) {
                    stopPlayback();
                    needsRedraw = false;
                }
            }
        }
        return false;
    }
}
