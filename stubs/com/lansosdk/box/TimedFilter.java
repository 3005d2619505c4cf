// Stand-in for the video SDK's self-drawing filter (not in the tree): builds its own program and draws the quad itself at the frame time and output size it is given.
package com.lansosdk.box;

import android.opengl.GLES20;

import app.filters.ShaderFilter;

import java.nio.FloatBuffer;

public class TimedFilter extends ShaderFilter {
    private static final FloatBuffer VERTICES = GlUtil.createFloatBuffer(new float[]{
            -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f});
    private static final FloatBuffer TEX_COORDS = GlUtil.createFloatBuffer(new float[]{
            0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f});

    public TimedFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /** Builds this filter's program from its shaders; 0 when they do not compile. */
    public int createProgram() {
        return GlUtil.createProgram(getVertexShader(), getFragmentShader());
    }

    /** Draws the quad into the bound framebuffer with this filter's program. */
    public void draw() {
        int program = getProgramId();
        if (program == 0) {
            return;
        }
        GLES20.glUseProgram(program);
        runDrawTasks();
        int position = GLES20.glGetAttribLocation(program, "position");
        int texCoord = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, VERTICES);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 8, TEX_COORDS);
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        onDrawArraysAfter();
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glUseProgram(0);
    }
}
