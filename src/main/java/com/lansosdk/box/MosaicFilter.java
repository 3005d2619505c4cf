/*
 * Applies a pixelating mosaic to one rectangle of a GL texture by rendering it into an offscreen
 * framebuffer texture. Settings go to a RegionMosaicFilter. setIntensity sets the block width as a
 * fraction of the frame width, and setMosaicRect sets the region in 0..1 texture coordinates.
 * drawFrame must run on a thread with a current GL context. When enabled, it builds the program on
 * first use, recreates the framebuffer and texture whenever the size changes, draws a full-screen
 * quad and returns the output texture id. When disabled, it returns the input id unchanged.
 * release frees the program, the buffers and the filter.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

import app.filters.RegionMosaicFilter;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 马赛克特效 Mosaic Rect Filter
 * <p>
 * 使用方法 mosaicRectFilter.setMosaicRect( 开始点X ,开始点Y ,矩形的宽,矩形的高);
 */
public final class MosaicFilter {

    private static final float TEXTURE_COORDS[] = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
    private static final float VERTEX_COORDS[] = new float[]{-1f, -1f, +1f, -1f, -1f, +1f, +1f, +1f};
    private static final FloatBuffer VERTEX_BUFFER = GlUtil.createFloatBuffer(VERTEX_COORDS);
    private static final FloatBuffer TEXTURE_BUFFER = GlUtil.createFloatBuffer(TEXTURE_COORDS);
    /**
     * Starts false, so drawFrame passes the input texture through until a caller sets it.
     */
    public AtomicBoolean enabled;
    /**
     * Prepended to the fragment shader body in drawFrame, declaring the precision and the input
     * sampler.
     */
    private final String header = "precision mediump float;\nuniform sampler2D inputImageTexture;\n";
    private FloatBuffer currentVertexBuffer;
    private int coordsPerVertex;
    private int vertexStride;
    private int texCoordHandle;
    private int texStride;
    private int positionHandle;
    private int texCoordStride;
    private int width, height;
    private RegionMosaicFilter filter;
    private int programId = -1;
    private int[] framebufferIds, textureIds, renderbufferIds;

    public MosaicFilter() {
        super();
        // 初始化Filter.
        filter = new RegionMosaicFilter();

        enabled = new AtomicBoolean(false);
        currentVertexBuffer = VERTEX_BUFFER;

        coordsPerVertex = 2;
        // Two floats of 4 bytes each give 8 bytes per position vertex.
        vertexStride = coordsPerVertex << 2;
        // 顶点个数
        texStride = TEXTURE_COORDS.length / 2;
        texCoordStride = texStride << 1;

        // -1 never matches a real size, so the first drawFrame always creates the buffers.
        width = -1;
        height = -1;

    }


    /**
     * 当前马赛克块的宽度比例.
     * @return 马赛克块的宽度比例
     */
    public final float getIntensity() {
        return filter.pixelWidth;
    }

    /**
     * 设置马赛克块的宽度, 是相对画面宽度的比例;
     *
     * @param mosaicNumber 马赛克块的宽度比例, 小于1时才生效.
     */
    public final void setIntensity(float mosaicNumber) {
        // Values of 1 or more are ignored without a log, keeping the previous block width.
        if (mosaicNumber < 1.0f) {
            filter.pixelWidth = mosaicNumber;
            filter.setFloat(filter.fractionalWidthLocation, mosaicNumber);
        }
    }

    /**
     * 设置指定矩形的马赛克.
     * @param startX  矩形左上角的位置x
     * @param startY  矩形左上角的位置y
     * @param width   矩形的宽度
     * @param height  矩形的高.
     */
    public final void setMosaicRect(float startX, float startY, float width, float height) {
        // Only non-negative starts and positive sizes are accepted. The shader gets end = start +
        // size; for example, start 0.25 and width 0.5 give endX 0.75.
        if (startX >= 0.0f && startY >= 0.0f && width > 0.0f && height > 0.0f) {
            filter.startX = startX;
            filter.startY = startY;
            filter.regionWidth = width;
            filter.regionHeight = height;
            filter.setFloat(filter.startXLocation, startX);
            filter.setFloat(filter.endXLocation, filter.startX + filter.regionWidth);
            filter.setFloat(filter.startYLocation, filter.startY);
            filter.setFloat(filter.endYLocation, filter.startY + filter.regionHeight);
        } else {
            LSOLog.e("LanSongMosaicRectFilter setMosaicRect error . input value is inavaiable ");
        }
    }


    private void releaseFramebuffers() {
        if (framebufferIds != null) {
            GLES20.glDeleteFramebuffers(1, framebufferIds, 0);
            framebufferIds = null;
        }
        if (textureIds != null) {
            GlUtils.deleteTextures(1, textureIds);
            textureIds = null;
        }
        if (renderbufferIds != null) {
            GLES20.glDeleteRenderbuffers(1, renderbufferIds, 0);
            renderbufferIds = null;
        }
    }

    /**
     * 自动初始化filter, 且当宽度和高度发生变化时,自动重新创建缓冲区;
     *
     * @param width   int width
     * @param height  int height
     * @param textureId int textureId
     * @return  int textureId;
     */
    public final int drawFrame(int width, int height, int textureId) {

        if (filter != null && filter.disableFilter)
            return textureId;

        if (!enabled.get()) {  //当前没有工作,返回.
            return textureId;
        }

        //--------------------------------------------------------------
        if (this.programId == -1) {
            if (!filter.disableFilter) {
                if (!filter.isInited()) {
                    // Inside the region, each fragment samples the centre of its block. A block is
                    // fractionalWidthOfPixel wide and fractionalWidthOfPixel/aspectRatio tall. The
                    // coordinate is snapped down to the block corner, and half a block is added.
                    // For example, width 0.05 at x 0.23 gives 0.23 - 0.03 + 0.025 = 0.225. Outside
                    // the region, the pixel is copied unchanged.
                    this.programId = GlUtil.createProgram(filter.getVertexShader(), header + "varying highp vec2 textureCoordinate;uniform highp float fractionalWidthOfPixel;uniform highp float aspectRatio;uniform highp float startX;uniform highp float endX;uniform highp float startY;uniform highp float endY;void main(){   highp vec2 uv  = textureCoordinate.xy;   if(uv.x>=startX && uv.x<=endX && uv.y>=startY && uv.y<=endY){       highp vec2 sampleDivisor = vec2(fractionalWidthOfPixel, fractionalWidthOfPixel / aspectRatio);        highp vec2 samplePos = textureCoordinate - mod(textureCoordinate, sampleDivisor) + 0.5 * sampleDivisor;       gl_FragColor = texture2D(inputImageTexture, samplePos );  }else {    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);  }}");
                    filter.init(programId);
                    filter.onOutputSizeChanged(this.width, this.height);
                } else {
                    this.programId = filter.getProgramId();
                }
                //获取attribute变量的位置.
                positionHandle = GlUtils.getAttribLocation(programId, "position");
                texCoordHandle = GlUtils.getAttribLocation(programId, "inputTextureCoordinate");

            }

        }
        //--------------------------------------------------------------
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
            releaseFramebuffers();

            // 1、释放旧的缓冲区
            if (framebufferIds != null) {
                GLES20.glDeleteFramebuffers(1, framebufferIds, 0);
                framebufferIds = null;
            }
            if (textureIds != null) {
                GlUtils.deleteTextures(1, textureIds);
                textureIds = null;
            }
            if (renderbufferIds != null) {
                GLES20.glDeleteRenderbuffers(1, renderbufferIds, 0);
                renderbufferIds = null;
            }

            // 2、创建新的缓冲区
            framebufferIds = new int[1];
            textureIds = new int[1];
            renderbufferIds = new int[1];

            GlUtils.genFramebuffers(framebufferIds, 0);

            GlUtils.genRenderbuffers(renderbufferIds);
            GlUtils.genTextures(1, textureIds, 0);

            // 3.绑定缓冲区
            GlUtils.bindFramebuffer(framebufferIds[0]);

            // 绑定纹理并分配空间
            GlUtils.activeTexture(GLES20.GL_TEXTURE0);
            GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
            GlUtils.texImage2D(GLES20.GL_RGBA, this.width, this.height, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, null);

            // 4、绑定FBO的纹理
            GlViewport.attachTextureAndRenderbuffer(this.width, this.height, textureIds[0], renderbufferIds[0]);

        }

        // Draws into the offscreen framebuffer, with the viewport covering the whole output size.
        GlViewport.bindFramebuffer(framebufferIds[0]);
        GlViewport.setViewport(this.width, this.height);

        //使用program.
        //--------------------------------------------------------------
        GlUtils.useProgram(programId);

        if (filter != null) {
            // Pending filter tasks run after useProgram, while this program is current.
            filter.runDrawTasks();
        }

        // 绑定输入纹理.
        GlUtils.activeTexture(GLES20.GL_TEXTURE0);
        GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, textureId);


        GlUtils.enableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, coordsPerVertex,
                GLES20.GL_FLOAT, false, vertexStride, currentVertexBuffer);

        GlUtils.enableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2,
                GLES20.GL_FLOAT, false, texCoordStride, TEXTURE_BUFFER);

        // 设置shader参数;
        if (filter != null) {
            // The output size is passed to the filter again before every draw, then the filter's
            // pre-draw hook runs.
            filter.onOutputSizeChanged(this.width, this.height);
            filter.onDrawArraysPre();
        }
        // Draws the 4-vertex quad from the position and texture coordinate buffers set above.
        LayerShader.drawArrays(texStride);
        if (filter != null) {
            filter.onDrawArraysAfter();
        }

        // Attributes, texture, program and framebuffer are unbound, so the next GL user starts
        // from a clear binding.
        GlUtils.disableVertexAttribArray(positionHandle);
        GlUtils.disableVertexAttribArray(texCoordHandle);

        GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlUtils.useProgram(0);
        GlViewport.unbindFramebuffer();
        // The returned texture belongs to this object. It is replaced on the next size change and
        // deleted by release.
        return textureIds[0];
    }


    public final RegionMosaicFilter getFilter() {
        return filter;
    }

    public final void release() {
        // programId is deleted even when it was taken from the filter, and the filter's own
        // onDestroy runs afterwards.
        if (programId != -1) {
            GLES20.glDeleteProgram(programId);
            programId = -1;
        }

        releaseFramebuffers();

        if (filter != null) {
            filter.onDestroy();
        }
        filter = null;
    }
}
