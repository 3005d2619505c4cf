/*
 * Renders time-indexed image frames from an ImageFrameInfo. isFrameAvailable maps the current time
 * to a frame index and looks up a DecodedFrame, reusing it while the layer is marked dirty at the
 * same time stamp. onPrepareFrame applies that frame's size, position, rotation, opacity and
 * visibility. It then renders BitmapSegmenter's bitmap through a BitmapRenderer into the texture
 * the layer shows. onStart signals readiness, and pause, resume and reset are forwarded to the
 * media source.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import frames.DecodedFrame;

import media.frame.BitmapSegmenter;
import media.frame.ImageFrameInfo;

public final class MediaFrameLayer extends MediaLayer {
    private final Object frameLock = new Object();
    private int textureId = -1;
    private volatile boolean frameReady = false;
    private ImageFrameInfo mediaSource;
    private int videoWidth;
    private int videoHeight;

    private DecodedFrame currentFrame;

    private BitmapRenderer renderer = null;
    private boolean frameDirty = false;
    private long lastFrameTime = -1;
    private int bitmapTextureId = -1;
    private int bitmapWidth;
    private int bitmapHeight;
    private boolean needsRefresh;
    private long lastRenderTime = -1;

    public MediaFrameLayer(ImageFrameInfo mediaSource) {
        super(1);
        // Dimensions are rounded up to a multiple of 16; for example, 100 becomes 112.
        this.videoWidth = ScaleUtil.alignTo16Ceil(mediaSource.imageWidth);
        this.videoHeight = ScaleUtil.alignTo16Ceil(mediaSource.imageHeight);
        super.initLayer(null, this.videoWidth, this.videoHeight, mediaSource.durationUs);
        setStartTimeUs(mediaSource.startUs);
        this.mediaSource = mediaSource;
    }

    @Override
    public final int onStart() {
        super.onStart();
        synchronized (this.frameLock) {
            this.frameReady = true;
            this.frameLock.notify();
        }

        return 0;
    }

    @Override
    public final boolean isFrameAvailable() {
        // While marked dirty at an unchanged time, the earlier lookup is reused instead of
        // searching again.
        if (this.frameDirty && this.lastFrameTime == this.currentTimeUs) {
            return this.currentFrame != null;
        } else {
            this.frameDirty = false;
            this.lastFrameTime = this.currentTimeUs;
            if (this.mediaSource != null && this.currentTimeUs >= this.mediaSource.startUs) {
                // Fraction of the duration times the frame count. For example, 500000 us of
                // 2000000 us with 60 frames gives index 15.
                int dstFrameIndex = (int) ((float) this.currentTimeUs / this.mediaSource.durationUs * this.mediaSource.totalFrames);
                this.currentFrame = this.mediaSource.findKeyFrameAt(dstFrameIndex);
                if(this.currentFrame != null) {
                    if(this.currentFrame.valid) {
                        return true;
                    } else {
                        // After at least one prepared frame, the first invalid frame calls onReset
                        // once, which pauses the source. needsRefresh is then cleared until
                        // onPrepareFrame sets it again.
                        if(this.needsRefresh) {
                            this.onReset();
                            this.needsRefresh = false;
                        }

                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    @Override
    public final void markFrameDirty() {
        super.markFrameDirty();
        this.frameDirty = true;
    }

    @Override
    public final void onPrepareFrame() {
        if(this.currentFrame == null) {
            return;
        }

        super.onPrepareFrame();
        DecodedFrame frame = this.currentFrame;
        // Sizes scale the 16-aligned dimensions, not the original image size.
        this.setSize(frame.scaleX * this.videoWidth, frame.scaleY * this.videoHeight);
        this.setPosition(frame.translateX, frame.translateY);
        this.setRotation(frame.rotation);
        this.setOpacity(frame.alpha);
        this.setVisible(frame.valid);
        this.needsRefresh = true;
        // The renderer is rebuilt when no bitmap texture exists yet or the source reports it is
        // ready. clearReady consumes that flag, so later frames keep the same renderer.
        if(this.bitmapTextureId == -1 || this.mediaSource.isReady()) {
            this.mediaSource.clearReady();
            if(this.renderer != null) {
                this.renderer.release();
                this.renderer = null;
            }

            Bitmap bitmap;
            // With no segmented bitmap, the old texture and its recorded size are kept and only
            // the renderer is rebuilt.
            if((bitmap = BitmapSegmenter.getInstance().segmentBitmap) != null) {
                GlUtil.deleteTexture(this.bitmapTextureId);
                this.bitmapTextureId = -1;
                this.bitmapTextureId = GlUtil.loadTexture(bitmap, -1, false);
                this.bitmapWidth = bitmap.getWidth();
                this.bitmapHeight = bitmap.getHeight();
            }

            this.renderer = new BitmapRenderer(this.bitmapWidth, this.bitmapHeight, this.videoWidth, this.videoHeight);
            this.renderer.prepare(0);
        }

        this.renderer.setCenter(BitmapSegmenter.getInstance().halfWidth, BitmapSegmenter.getInstance().halfHeight);
        this.renderer.setScaledSize(BitmapSegmenter.getInstance().scaledWidth, BitmapSegmenter.getInstance().scaledHeight);

        // The renderer's output, not the bitmap texture itself, becomes the layer's texture.
        this.textureId = this.renderer.render(this.bitmapTextureId);
        this.setTextureId(this.textureId);
        super.onPrepareFrame();
    }

    @Override
    public final void onPause() {
        if(this.mediaSource != null) {
            u_2 texture = this.mediaSource.compositor;
            if(texture != null) {
                texture.reset();
            }
        }

    }

    @Override
    public final void onResume() {
        if(this.mediaSource != null) {
            this.mediaSource.resume();
        }

    }

    @Override
    public final void onRelease() {
        super.onRelease();
        // onReset pauses the source before the bitmap texture and renderer are freed.
        this.onReset();
        GlUtil.deleteTexture(this.bitmapTextureId);
        if(this.renderer != null) {
            this.renderer.release();
            this.renderer = null;
        }
    }

    @Override
    public final void onReset() {
        super.onReset();
        if(this.mediaSource != null) {
            this.mediaSource.pause();
        }

    }
}
