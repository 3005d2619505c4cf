package com.lansosdk.box;

import android.opengl.GLES20;

/**
 * 叠加到画面上的layer的绘制类.<br/>
 * 
 * 实现原理: 利用opengl的正交矩阵和纹理来绘制layer.<br/>
 */
public final class LayerDrawer {
    /**
     * This holds the quad geometry that the renderer draws with.
     */
    private final ShaderProgram viewport;

    private LayerDrawable layer = null;
    private LayerFillRenderer drawer;
    private float[] matrix;
    private int width, height;
    private volatile boolean running = true;

    public LayerDrawer() {
        super();
        viewport = new ShaderProgram(ShaderSources.DEFAULT);
        matrix = new float[16];
        drawer = new LayerFillRenderer(viewport);
    }

    public final void prepareViewport() {
        drawer.prepareViewport();
    }

    /**
     * 把传入的纹理绘制出来.
     * 
     * @param textureId 输入预备渲染的纹理
     */
    public final void draw(int textureId) {
        if (layer != null) {
            drawer.draw(layer, matrix, textureId);
        }
    }

    /**
     * 创建采用数学坐标系的layer对象,左下角为原点,width,height为x/y轴坐标,并记录宽高.
     * 
     * <br/>
     * 
     * @param w 宽度<br/>
     * @param h 高度 <br/>
     */
    public final void setSize(int w, int h) {
        // Sizes that are not positive keep the old matrix, position and scale, but the layer is
        // still replaced.
        if (w > 0 && h > 0) {
            width = w;
            height = h;
            // The projection maps (0,0)-(w,h) with the origin at bottom-left. The quad is centred
            // and scaled to the view; for 720x1280 that is position (360,640) and scale 720x1280.
            GlMatrixUtils.ortho(matrix, 0.0f, w, 0.0f, h);
            drawer.setPosition(w / 2.0f, h / 2.0f);
            drawer.setScale(w, h);
        }
        if (layer != null) {
            layer.release();
        }
        layer = new LayerDrawable();
        layer.setSize(w, h);
    }

    /**
     * 把输入的纹理id缩放到指定的宽高后绘制.<br/>
     * 
     * @param textureId :输入纹理.
     * @param targetWidth 缩放到的目标宽高.
     * @param targetHeight 缩放到的目标宽高.
     */
    public final void draw(int textureId, int targetWidth, int targetHeight) {
        if (this.layer != null) {
            // This scale stays in effect for later draw(int) calls until setSize or resetSize
            // runs.
            drawer.setScale(targetWidth, targetHeight);
            drawer.draw(layer, matrix, textureId);
        }
    }

    public final void restoreViewport() {
        drawer.restoreViewport();
    }

    /**
     * 重置旋转后,把传入的纹理绘制出来.<br/>
     * 
     * @param textureId 预备渲染的纹理
     */
    public final void resetAndDraw(int textureId) {
        if (layer != null) {
            drawer.resetRotation();
            drawer.draw(layer, matrix, textureId);
        }
    }

    /**
     * 用新的矩阵创建采用数学坐标系的layer对象, 不记录宽高.<br/>
     * 左下角为原点,width,height为x,y轴坐标.<br/>
     * 
     * @param w 宽度<br/>
     * @param h 高度 <br/>
     */
    public final void resetSize(int w, int h) {
        // Unlike setSize, this does not update width and height, so getWidth and getHeight keep
        // the setSize values.
        if (w > 0 && h > 0) {
            matrix = new float[16];
            GlMatrixUtils.ortho(matrix, 0.0f, w, 0.0f, h);
            drawer.setPosition(w / 2.0f, h / 2.0f);
            drawer.setScale(w, h);
        }
        if (layer != null) {
            layer.release();
        }
        layer = new LayerDrawable();
        layer.setSize(w, h);
    }

    /**
     * @return The width of the layer.
     */
    public final int getWidth() {
        return width;
    }

    /**
     * @return The height of the layer.
     */
    public final int getHeight() {
        return height;
    }

    /** A layer's engine: sized to the view that it draws into. */
    public final void init(int w, int h) {
        setSize(w, h);
    }

    /** Draws the layer's latest texture while the engine runs. */
    public final void post(int textureId) {
        if (running) {
            draw(textureId);
        }
    }

    /** Draws the layer's last texture and waits until GL has finished it. */
    public final void finish(int textureId) {
        draw(textureId);
        GLES20.glFinish();
    }

    public final void start() {
        running = true;
    }

    public final void stop() {
        running = false;
    }

    public final void release() {
        if (layer != null) {
            layer.release();
            layer = null;
        }

        if (drawer != null) {
            drawer.release();
            drawer = null;
        }
    }
    
}
