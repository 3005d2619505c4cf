// Stand-in for the video SDK's mask filter (its GL filter is not in the tree): draws the input texture with the
// mask texture's red channel as its alpha, over a full-frame quad.
package com.lansosdk.box.filter;

import android.opengl.GLES20;

import com.lansosdk.box.GlUtil;
import com.lansosdk.box.ShaderProgram;
import com.lansosdk.box.ShaderSources;

public final class GpuFilter {
    private static final String VERTEX =
            "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\n"
                    + "varying vec2 vTextureCoord;\nvoid main() {\n    gl_Position = uMVPMatrix * aPosition;\n"
                    + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n}\n";
    private static final String FRAGMENT =
            "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture;\nuniform sampler2D sMask;\n"
                    + "void main() {\n    vec4 c = texture2D(sTexture, vTextureCoord);\n"
                    + "    gl_FragColor = vec4(c.rgb, c.a * texture2D(sMask, vTextureCoord).r);\n}\n";

    private final TextureInput maskInput = new TextureInput();
    private ShaderProgram quad;
    private int program;

    public void init() {
        quad = new ShaderProgram(ShaderSources.FULL_RECTANGLE);
        program = GlUtil.createProgram(VERTEX, FRAGMENT);
    }

    public TextureInput getMaskInput() {
        return maskInput;
    }

    public void draw(float[] mvpMatrix, int textureId, float[] texMatrix) {
        if (program == 0) return;
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskInput.getTextureId());
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sMask"), 1);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, quad.getCoordsPerVertex(), GLES20.GL_FLOAT, false,
                quad.getVertexStride(), quad.getVertexArray());
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, quad.getTexCoordStride(), quad.getTexCoordArray());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, quad.getVertexCount());
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
