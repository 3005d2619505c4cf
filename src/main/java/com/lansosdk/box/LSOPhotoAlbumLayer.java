/*
 * Layer that plays an LSOPhotoAlbumAsset. The constructor starts the album's reader and sizes a
 * pixel buffer to the album. setup prepares the matrix and wakes waitForSetup. For each frame
 * inside the layer's time range, drawBefore reads the album's pixels and uploads them as a
 * texture, which draw then renders through the transform filter.
 */
package com.lansosdk.box;

import java.nio.ByteBuffer;

/**
 * 针对 {@link LSOPhotoAlbumAsset}包装的Layer层 <br>
 * 每帧从相册中读取像素数据, 转为纹理后绘制;
 */
public class LSOPhotoAlbumLayer extends Layer {

    private final Object lock = new Object();
    private final ShaderProgram glBuffer = new ShaderProgram(ShaderSources.DEFAULT_VERTICES);
    private float transformMatrix[] = new float[16];
    private volatile boolean frameReady = false;

    private long startTimeUs = 0;
    private long endTimeUs = Long.MAX_VALUE;
    private LSOPhotoAlbumAsset album = null;

    private int textureId = -1;
    private byte[] pixels;

    /**
     * 构造函数;
     *
     * @param layerAlbum 提供播放的相册对象
     * @param width      当前显示的宽度
     * @param height     当前显示的高度;
     */
    public LSOPhotoAlbumLayer(LSOPhotoAlbumAsset layerAlbum, int width, int height) {
        super(width, height, null, DrawPadUpdateMode.AUTO_FLUSH);

        layerAlbum.prepareFrameReader();
        album = layerAlbum;

        // The buffer is sized to the album, not the layer, at four bytes per pixel; 720 x 1280
        // gives 3,686,400 bytes.
        int videoWidth = layerAlbum.getWidth();
        int videoHeight = layerAlbum.getHeight();

        // 创建出pixel的数据.
        pixels = new byte[videoWidth * videoHeight * 4];

        transform = new TransformFilter(glBuffer);
        textureWidth = videoWidth;
        textureHeight = videoHeight;
    }

    private boolean isInTimeRange() {
        // Both ends are inclusive; with the defaults every time from 0 on is in range.
        return (currentTimeUs >= startTimeUs && currentTimeUs <= endTimeUs);
    }

    /**
     * 设置整个layer的开头和结尾时间.
     *
     * @param startTime 开头的时间
     * @param endTime   结尾的时间
     */
    public final void setTimeRange(long startTime, long endTime) {
        startTimeUs = startTime;
        endTimeUs = endTime;
    }


    /**
     * 设置矩阵和位置大小, 然后通知等待的线程
     */
    @Override
    public final int setup() {
        super.setup();

        // Orthographic projection over the layer size, with the quad centered and scaled to fill
        // the whole layer.
        GlMatrixUtils.ortho(transformMatrix, 0f, layerWidth, 0f, layerHeight);
        transform.setPosition(layerWidth / 2, layerHeight / 2);
        transform.setScale(layerWidth, layerHeight);

        applyLayout();

        synchronized (lock) {
            frameReady = true;
            lock.notify();
        }
        return 0;
    }

    /**
     * 把相册读取的像素数据, 设置为纹理
     */
    @Override
    public final void drawBefore() {
        if (isInTimeRange() == false)
            return;
        // The album is read on the layer's own timeline: with startTimeUs 2,000,000 and
        // currentTimeUs 3,500,000 it is asked for 1,500,000.
        long currentUs = currentTimeUs - startTimeUs;
        if (album != null) {
            album.readFrame(pixels, currentUs);
        }
        // Uploads even when the read failed or the album was released, so whatever the buffer
        // holds is shown; textureId starts at -1, and the returned id is kept for reuse on the
        // next frame.
        textureId = GlUtil.loadTexture(ByteBuffer.wrap(pixels), textureWidth, textureHeight, textureId);
        setTextureId(textureId);
        super.drawBefore();
    }

    @Override
    public final void draw() {
        if (isInTimeRange() == false)
            return;

        if (isVisible()) {
            transform.draw(layerTextureId, transformMatrix, getOpacity());
        }
    }

    @Override
    public final void onDetached() {
    }

    @Override
    public final void releaseLayer() {
        super.releaseLayer();
        album = null;
    }

    @Override
    public final boolean waitForSetup() {
        synchronized (lock) {
            // Waits only if setup has not run yet. Returns false after 500 ms without a notify.
            try {
                if (!frameReady)
                    lock.wait(500);
            } catch (Exception e) {
            }
        }
        // true once setup has run; false means setup had not signalled within the wait.
        return frameReady;
    }

    @Override
    public final boolean isFrameAvailable() {
        return true;
    }

    @Override
    public final boolean isPrepared() {
        return true;
    }

    @Override
    public final void pauseLayer() {
        super.pauseLayer();
    }

    @Override
    public final void resumeLayer() {
        super.resumeLayer();
    }

    @Override
    public final void stopLayer() {
        super.stopLayer();
    }
}
