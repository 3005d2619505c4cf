/*
 * Plays a list of AE compositions one after another as a single layer. Each update it draws the
 * current composition's next frame into a Bitmap, uploads it as a texture, and draws it centred on
 * the pad through a TransformFilter. onUpdateFrame moves to the next CompositionHolder when the
 * current composition reports isFinished(). It sets ended when the list runs out or reaches a null
 * holder or composition, and isEnded() exposes that flag. A size change between segments recreates
 * the texture and refits the layer. onGlPrepare must run after the pad size is set, because it
 * builds the projection and centre position once from it.
 */
package com.lansosdk.box;

import ae.calvolor.CompositionHolder;
import ae.calvolor.CompositionModel;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.List;

@SuppressWarnings("ALL")
public class AESegmentLayer extends Layer {

    private final ShaderProgram shaderProgram;
    private final Object frameLock = new Object();

    private CompositionModel currentDrawable; //当前文件.
    private List<CompositionHolder> segments;

    private float[] transformMatrix = new float[16];
    private int textureId = -1;
    private boolean hasFrameData = false;
    private volatile boolean frameSignaled = false;

    private int viewWidth;
    private int viewHeight;

    private int segments_width;
    private int segments_height;

    private int last_segments_width; //前一帧的
    private int last_segments_height;

    private boolean sizeInitialized = false;

    private boolean autoAdvance = true;
    private Object updateLock = new Object();
    private int pendingFrames = 0;
    /**
     * -1 means no delay. Until the timeline reaches the offset, the layer neither updates nor
     * draws.
     */
    private long offsetTimeUs = -1;
    private boolean onLastFrame = true;

    private boolean paused = false;
    private boolean ended = false;

    private int segmentIndex = 0;
    private int frameInSegment = 0;

    /**
     * @param models    AE models
     * @param w         output width
     * @param h         output height
     */
    public AESegmentLayer(List<CompositionHolder> models, final int w, final int h) {
        // Needs a non-empty list whose first holder has a composition. The view size starts at
        // that composition's frame size.
        super(w, h, null, DrawPadUpdateMode.AUTO_FLUSH);
        shaderProgram = new ShaderProgram(ShaderSources.FULL_RECT);
        segments = models;
        transform = new TransformFilter(shaderProgram);

        currentDrawable = segments.get(0).composition;
        frameInSegment = 0;
        segments_width = currentDrawable.getFrameWidth();
        segments_height = currentDrawable.getFrameHeight();
        viewWidth = segments_width;
        viewHeight = segments_height;

        last_segments_width = segments_width;
        last_segments_height = segments_height;
    }

    @Override
    public final void onUpdateFrame() {

        super.onUpdateFrame();

        if (offsetTimeUs >= 0) {
            if (currentTimeUs < offsetTimeUs) {
                return;
            }
        }

        Bitmap bmp = null;

        if (!ended) {
            if (currentDrawable.isFinished()) { //当前的segment渲染完成.需要更换成下一个.
                segmentIndex++;
                // Reaching the end of the list, or a null holder or composition, ends playback for
                // good.
                if (segments.size() > segmentIndex && segments.get(segmentIndex) != null) {
                    currentDrawable = segments.get(segmentIndex).composition;

                    if (currentDrawable != null) {

                        frameInSegment = 0;

                        segments_width = currentDrawable.getFrameWidth();
                        segments_height = currentDrawable.getFrameHeight();
                    } else { //已完成
                        ended = true;
                    }
                } else {
                    ended = true;
                }
            }

            if (!ended) {
                // A new Bitmap is allocated every frame at the segment's size. frameInSegment is
                // post-incremented, so each segment starts at frame 0.
                bmp = Bitmap.createBitmap(segments_width, segments_height, Bitmap.Config.ARGB_8888);
                currentDrawable.setFrame(frameInSegment++);
                currentDrawable.draw(new Canvas(bmp));
            }
        }

        if (bmp != null) {
            // At the same size the existing texture id is refilled. A new size deletes the old
            // texture, creates a fresh one and refits the layer to the pad.
            if (last_segments_width == segments_width && last_segments_height == segments_height) { //更新前一幅.
                textureId = GlUtil.loadTexture(bmp, textureId, true);
            } else {
                GlUtils.deleteTextures(1, new int[]{textureId});
                textureId = GlUtil.loadTexture(bmp, -1, true);

                last_segments_width = segments_width;
                last_segments_height = segments_height;

                viewWidth = segments_width;
                viewHeight = segments_height;
                fitToCanvas();
            }
        }

        // Once ended, no new bitmap is made, so the last uploaded texture stays in place and keeps
        // being drawn.
        setTextureId(textureId);
    }

    private void fitToCanvas() {
        float tempx = viewWidth;  //图片的宽和高.

        float temph = viewHeight;

        int imageW = viewWidth;
        int imageH = viewHeight;

        // Only shrinks, keeping the aspect ratio, when the image's area exceeds the pad's; smaller
        // images keep their native size. For example, 1920x1080 on a 1280x720 pad gives 1280 x
        // 1080*1280/1920 = 720.
        if ((viewWidth * viewHeight > padWidth * padHeight)) {
            if (imageW > imageH) {
                tempx = padWidth;
                temph = imageH * 1.0f * padWidth / imageW;
            } else {
                tempx = imageW * 1.0f * padHeight / imageH;
                temph = padHeight;
            }
        }

        if (transform != null) {
            transform.setScale(tempx, temph);
        }
        this.layerWidth = (int) tempx;
        this.layerHeight = (int) temph;
        updateLayout();
    }

    public final boolean isEnded() {
        return ended;
    }

    @Override
    public final int onGlPrepare() {
        super.onGlPrepare();

        if (padWidth > 0 && padHeight > 0) {
            if (!sizeInitialized) {
                // Orthographic projection over pad pixels with the layer centred. sizeInitialized
                // keeps this from being redone on later prepares.
                GlMatrixUtils.ortho(transformMatrix, 0, padWidth, 0, padHeight);
                transform.setPosition(padWidth / 2.0f, padHeight / 2.0f);

                fitToCanvas();

                sizeInitialized = true;
            }


        }

        updateLayout();
        setContentSize(viewWidth, viewHeight);

        return 0;
    }

    @Override
    public final void onDrawFrame() {
        if (offsetTimeUs >= 0) {
            if (currentTimeUs < offsetTimeUs) {
                return;
            }
        }

        // -1 means no frame has been uploaded yet, so nothing is drawn.
        if (textureId != -1) {
            transform.draw(textureHandle, transformMatrix, getDrawOption());
        }
    }

    @Override
    public final void onRelease() {
        super.onRelease();
    }

    @Override
    public final boolean waitForFrame() {
        // Clears frameSignaled, waits at most 500 ms on frameLock, and returns whatever the flag
        // holds afterwards.
        synchronized (frameLock) {
            frameSignaled = false;
            try {
                frameLock.wait(500);
            } catch (Exception ie) {
                //
            }
        }
        return frameSignaled;
    }

    @Override
    public final void onIdle() {
    }

    @Override
    public final boolean canDraw() {
        return true;
    }

    @Override
    public final boolean canUpdate() {
        return true;
    }

    @Override
    public final void beforeDraw() {
        super.beforeDraw();
    }

    @Override
    public final void afterDraw() {
        super.afterDraw();
    }

    @Override
    public final void beforeUpdate() {
        super.beforeUpdate();
    }

    /**
     * 设置偏移时间,时间轴时间大于此时间后,会开始更新并显示
     *
     * @param offsetTimeUs 偏移时间
     */
    public void setOffsetTimeUs(long offsetTimeUs) {
        // Negative values are ignored and the previous offset is kept.
        if (offsetTimeUs >= 0) {
            this.offsetTimeUs = offsetTimeUs;
        }
    }

    /**
     * 最后帧是否画, 如果已经播放完所有帧后，最后一帧是否绘制上去。默认是的
     *
     * @param onLastFrame
     */
    public void setOnLastFrame(boolean onLastFrame) {
        this.onLastFrame = onLastFrame;
    }

    /**
     * AE
     *
     * @return
     */
    public CompositionModel getDrawable() {
        return currentDrawable;
    }
}
