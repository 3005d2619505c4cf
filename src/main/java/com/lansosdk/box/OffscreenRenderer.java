/*
 * Draws a texture through a shader filter into an offscreen framebuffer whose colour attachment is
 * a width x height texture, exposed by getTextureId. The constructor creates the framebuffer,
 * texture and renderbuffer on the current GL context. applyFilter chooses or builds a program for
 * a filter and caches its attribute and uniform locations. drawTexture binds the framebuffer,
 * draws a full-screen quad of the input texture with that program, then returns to the default
 * framebuffer and output viewport. Without a prior applyFilter, drawTexture finds no program and
 * only rebinds. Every call, release included, needs the GL context that created these objects.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

import filters.AspectStretchFilter;
import filters.PresetLayerFilter;
import filters.PresetShaderFilter;
import app.filters.ShaderFilter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class OffscreenRenderer {
    private int width;
    private int height;
    private int outputWidth;
    private int outputHeight;
    /**
     * These are one-element arrays because the GL generate and delete calls take arrays, and each
     * is set to null by release.
     */
    private int[] framebuffer;
    private int[] texture;
    private int[] renderbuffer;
    private FloatBuffer textureBuffer;
    private FloatBuffer vertexBuffer;
    /**
     * Two floats of 4 bytes each give an 8-byte stride, and 8 coordinates give 4 vertices.
     */
    private int coordsPerVertex;
    private int vertexStride;
    private int vertexCount;
    private int textureStride;
    /**
     * Clip-space corners in the order bottom-left, bottom-right, top-left, top-right.
     * TEXTURE_COORDS pairs them with the texture's 0..1 corners in the same order.
     */
    private static final float[] VERTEX_COORDS = new float[]{-1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F};
    private static final float[] TEXTURE_COORDS = new float[]{0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F};
    private int positionLocation;
    private int texCoordLocation;
    private final String shaderPreamble = "precision mediump float;\nuniform sampler2D inputImageTexture;\n";
    private int programId = -1;
    /**
     * Each colour value is uploaded only when its location is not -1, meaning the current program
     * declares that uniform.
     */
    private int alphaLocation = -1;
    private float alphaValue = 1.0F;
    private int redLocation = -1;
    private float redValue = 1.0F;
    private int greenLocation = -1;
    private float greenValue = 1.0F;
    private int blueLocation = -1;
    private float blueValue = 1.0F;
    /**
     * These buffers are shared by all instances. Ordinary draws read DEFAULT_VERTEX_BUFFER
     * directly.
     */
    private static final FloatBuffer DEFAULT_VERTEX_BUFFER = GlUtil.createFloatBuffer(VERTEX_COORDS);
    private static final FloatBuffer DEFAULT_TEXTURE_BUFFER = GlUtil.createFloatBuffer(TEXTURE_COORDS);
    private ShaderFilter filter = null;

    /**
     * Binds the new texture on unit 0 and allocates it with no initial data.
     * GlViewport.setupFramebuffer then attaches it and the renderbuffer, and the framebuffer is
     * left bound.
     */
    public OffscreenRenderer(int width, int height, int outWidth, int outHeight) {
        this.width = width;
        this.height = height;
        this.outputWidth = outWidth;
        this.outputHeight = outHeight;
        if(this.framebuffer != null) {
            GLES20.glDeleteFramebuffers(1, this.framebuffer, 0);
            this.framebuffer = null;
        }

        if(this.texture != null) {
            GlUtils.deleteTextures(1, this.texture);
            this.texture = null;
        }

        if(this.renderbuffer != null) {
            GLES20.glDeleteRenderbuffers(1, this.renderbuffer, 0);
            this.renderbuffer = null;
        }

        this.framebuffer = new int[1];
        this.texture = new int[1];
        this.renderbuffer = new int[1];
        GlUtils.genFramebuffers(this.framebuffer, 0);
        GlUtils.genRenderbuffers(this.renderbuffer);
        GlUtils.genTextures(1, this.texture, 0);
        GlUtils.bindFramebuffer(this.framebuffer[0]);
        GlUtils.activeTexture(GLES20.GL_TEXTURE0);
        GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, this.texture[0]);
        GlUtils.texImage2D(GLES20.GL_RGBA, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GlViewport.setupFramebuffer(width, height, this.texture[0], this.renderbuffer[0]);
        this.initBuffers();
    }

    /**
     * The byte argument is not read and only selects this overload. It uses texture unit 3,
     * clamp-to-edge wrapping and linear filtering, attaches the texture and a width x height
     * renderbuffer itself, and logs when the status is anything but 36053.
     */
    public OffscreenRenderer(int width, int height, int outWidth, int outHeight, byte fastMode) {
        this.width = width;
        this.height = height;
        this.outputWidth = outWidth;
        this.outputHeight = outHeight;
        if(this.framebuffer != null) {
            GLES20.glDeleteFramebuffers(1, this.framebuffer, 0);
            this.framebuffer = null;
        }

        if(this.texture != null) {
            GlUtils.deleteTextures(1, this.texture);
            this.texture = null;
        }

        if(this.renderbuffer != null) {
            GLES20.glDeleteRenderbuffers(1, this.renderbuffer, 0);
            this.renderbuffer = null;
        }

        this.framebuffer = new int[1];
        this.texture = new int[1];
        this.renderbuffer = new int[1];
        GlUtils.genFramebuffers(this.framebuffer, 0);
        GlUtils.genRenderbuffers(this.renderbuffer);
        GlUtils.genTextures(1, this.texture, 0);
        GlUtils.bindFramebuffer(this.framebuffer[0]);
        GlUtils.activeTexture(GLES20.GL_TEXTURE3);
        GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, this.texture[0]);
        GlUtils.texImage2D(GLES20.GL_RGBA, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GlUtils.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GlUtils.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlUtils.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GlUtils.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GlUtils.framebufferTexture2D(this.texture[0]);
        GlUtils.bindRenderbuffer(this.renderbuffer[0]);
        GlUtils.renderbufferStorage(width, height);
        GlUtils.framebufferRenderbuffer(this.renderbuffer[0]);
        int status = GlUtils.checkFramebufferStatus();
        if(status != 36053) {
            LSOLog.e(": Failed to set up render buffer with status " + status + " and OpenGLES error " + GlUtils.getError());
        }

        this.initBuffers();
    }

    private void initBuffers() {
        this.textureBuffer = DEFAULT_TEXTURE_BUFFER;
        this.vertexBuffer = DEFAULT_VERTEX_BUFFER;
        this.coordsPerVertex = 2;
        this.vertexStride = this.coordsPerVertex * 4;
        this.vertexCount = VERTEX_COORDS.length / this.coordsPerVertex;
        this.textureStride = 8;
    }

    /**
     * This texture holds what drawTexture rendered.
     */
    public final int getTextureId() {
        return this.texture[0];
    }

    /**
     * A null filter becomes a new ShaderFilter each time. Being a different instance, it always
     * triggers a program rebuild.
     */
    public final int applyFilter(ShaderFilter filter) {
        if(filter == null) {
            filter = new ShaderFilter();
        }

        // The program is rebuilt whenever a different filter instance is applied.
        if(this.programId == -1 || this.filter == null || this.filter != filter) {
            if(this.programId != -1) {
                // The current program is deleted before a replacement is chosen.
                GLES20.glDeleteProgram(this.programId);
                this.programId = -1;
            }

            this.filter = filter;
            // An initialized filter supplies its own program. Otherwise the program comes from a
            // LayerShader builder picked by the first matching filter class, or is compiled from
            // the filter's shaders behind a preamble declaring precision and inputImageTexture.
            // The filter is then initialized with that program and given width and height.
            if(filter.isInited()) {
                this.programId = this.filter.getProgramId();
            } else {
                if(this.filter instanceof ImageFilter2) {
                    this.programId = LayerShader.vxo1();
                } else if(this.filter instanceof BlendFilter) {
                    this.programId = LayerShader.vxo2();
                } else if(this.filter instanceof PresetLayerFilter || this.filter instanceof PresetShaderFilter) {
                    this.programId = LayerShader.vf1();
                } else if(this.filter instanceof CropFilter) {
                    this.programId = LayerShader.vf2();
                } else {
                    String headStr = "precision mediump float;\nuniform sampler2D inputImageTexture;\n";
                    String fragStr = headStr + this.filter.getFragmentShader();
                    this.programId = GlUtil.createProgram(this.filter.getVertexShader(), fragStr);
                }

                this.filter.init(this.programId);
                this.filter.onOutputSizeChanged(this.width, this.height);
            }

            // Locations are looked up by name on every rebuild. Absent uniforms give -1 and are
            // then skipped in drawTexture.
            this.positionLocation = GlUtils.getAttribLocation(this.programId, "position");
            this.texCoordLocation = GlUtils.getAttribLocation(this.programId, "inputTextureCoordinate");
            this.alphaLocation = GLES20.glGetUniformLocation(this.programId, "alphaPercent");
            this.redLocation = GLES20.glGetUniformLocation(this.programId, "redPercent");
            this.greenLocation = GLES20.glGetUniformLocation(this.programId, "greenPercent");
            this.blueLocation = GLES20.glGetUniformLocation(this.programId, "bluePercent");
        }

        return this.programId;
    }

    public final void drawTexture(int textureID) {
        GlViewport.bindFramebuffer(this.framebuffer[0]);
        GlViewport.setViewport(this.width, this.height);
        FloatBuffer mVertexBuffer;
        // Scales every y coordinate by height / width. For 1280x720 the scale is 0.5625, so the
        // quad spans y -0.5625..0.5625. A new direct buffer is allocated on each such draw.
        if(this.filter != null && this.filter instanceof AspectStretchFilter) {
            float[] mIsPhoneLand = new float[8];
            ((Buffer) this.vertexBuffer).position(0);
            this.vertexBuffer.get(mIsPhoneLand);
            float scale = (float)this.height / (float)this.width;
            mIsPhoneLand[1] *= scale;
            mIsPhoneLand[3] *= scale;
            mIsPhoneLand[5] *= scale;
            mIsPhoneLand[7] *= scale;
            mVertexBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            ((Buffer) mVertexBuffer.put(mIsPhoneLand)).position(0);
        } else {
            mVertexBuffer = DEFAULT_VERTEX_BUFFER;
        }

        int vertexCount = this.vertexCount;
        int coordsPerVertex = this.coordsPerVertex;
        int vertexStride = this.vertexStride;
        FloatBuffer textureBuffer = this.textureBuffer;
        int textureStride = this.textureStride;
        // For an animated filter the program is deleted and created again only when
        // isShaderChanged() is true. If no program is available, the draw is skipped.
        if(this.filter instanceof AnimatedFilter) {
            AnimatedFilter currentFilter = (AnimatedFilter)this.filter;
            if(currentFilter.isShaderChanged()) {
                if(this.programId != -1) {
                    GLES20.glDeleteProgram(this.programId);
                    this.programId = -1;
                }

                String headStr = "precision mediump float;\nuniform sampler2D inputImageTexture;\n";
                String locfrag = headStr + currentFilter.getFragmentShaderSource();
                String locvertex = currentFilter.getVertexShaderSource();
                // clearShaderChanged runs even when a source is null, so no rebuild is tried again
                // until the filter flags a change.
                if(locfrag != null && locvertex != null) {
                    this.programId = GlUtil.createProgram(((AnimatedFilter)this.filter).getVertexShaderSource(), locfrag);
                    this.positionLocation = GlUtils.getAttribLocation(this.programId, "position");
                    this.texCoordLocation = GlUtils.getAttribLocation(this.programId, "inputTextureCoordinate");
                    this.alphaLocation = GLES20.glGetUniformLocation(this.programId, "alphaPercent");
                    this.redLocation = GLES20.glGetUniformLocation(this.programId, "redPercent");
                    this.greenLocation = GLES20.glGetUniformLocation(this.programId, "greenPercent");
                    this.blueLocation = GLES20.glGetUniformLocation(this.programId, "bluePercent");
                }

                currentFilter.clearShaderChanged();
            }
        }

        // 没有可用的program时不绘制,但仍然恢复framebuffer和视口.
        int program = this.programId;
        // A non-animated filter draws with its own program id, so the -1 check applies only to an
        // animated filter or to no filter.
        boolean canDraw = true;
        if(this.filter != null && !(this.filter instanceof AnimatedFilter)) {
            program = this.filter.getProgramId();
        } else if(program == -1) {
            LSOLog.w("opengl render error code 601");
            canDraw = false;
        }

        // Order: program, colour uniforms, the filter's queued tasks, input on unit 0, attributes,
        // the size and pre-draw hooks, the draw, the after hook. The attributes, texture and
        // program are then unbound.
        if(canDraw) {
            GlUtils.useProgram(program);
            if(this.alphaLocation != -1) {
                GlUtils.uniform1f(this.alphaLocation, this.alphaValue);
            }

            if(this.redLocation != -1) {
                GlUtils.uniform1f(this.redLocation, this.redValue);
            }

            if(this.greenLocation != -1) {
                GlUtils.uniform1f(this.greenLocation, this.greenValue);
            }

            if(this.blueLocation != -1) {
                GlUtils.uniform1f(this.blueLocation, this.blueValue);
            }

            if(this.filter != null) {
                this.filter.runDrawTasks();
            }

            GlUtils.activeTexture(GLES20.GL_TEXTURE0);
            GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, textureID);
            GlUtils.enableVertexAttribArray(this.positionLocation);
            GLES20.glVertexAttribPointer(this.positionLocation, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, mVertexBuffer);
            GlUtils.enableVertexAttribArray(this.texCoordLocation);
            GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, textureStride, textureBuffer);
            if(this.filter != null) {
                // The filter is told the size on every draw, not only when it changes.
                this.filter.onOutputSizeChanged(this.width, this.height);
                this.filter.onDrawArraysPre();
            }

            LayerShader.drawArrays(vertexCount);
            if(this.filter != null) {
                this.filter.onDrawArraysAfter();
            }

            GlUtils.disableVertexAttribArray(this.positionLocation);
            GlUtils.disableVertexAttribArray(this.texCoordLocation);
            GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, 0);
            GlUtils.useProgram(0);
        }

        GlViewport.unbindFramebuffer();
        // The viewport is reset only when the output size differs; otherwise the width x height
        // viewport set above already matches.
        if(this.width != this.outputWidth || this.height != this.outputHeight) {
            GlViewport.setViewport(this.outputWidth, this.outputHeight);
        }

    }

    /**
     * This affects only the viewport restored at the end of drawTexture.
     */
    public final void setOutputSize(int outputWidth, int outputHeight) {
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
    }

    public final void release() {
        if(this.programId != -1) {
            GLES20.glDeleteProgram(this.programId);
            this.programId = -1;
        }

        if(this.framebuffer != null) {
            GLES20.glDeleteFramebuffers(1, this.framebuffer, 0);
            this.framebuffer = null;
        }

        if(this.texture != null) {
            GlUtils.deleteTextures(1, this.texture);
            this.texture = null;
        }

        if(this.renderbuffer != null) {
            GLES20.glDeleteRenderbuffers(1, this.renderbuffer, 0);
            this.renderbuffer = null;
        }

        // The filter is destroyed only if canDestroy allows it, but the reference is dropped
        // either way.
        if(this.filter != null && this.filter.canDestroy()) {
            this.filter.onDestroy();
        }

        this.filter = null;
    }
}
