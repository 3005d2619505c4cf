package app.filters;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lansosdk.box.GlUtil;

/**
 * Masks its input with a bitmap: the bitmap is uploaded to a GL texture when the filter starts on
 * the GL thread, and each pixel of the input keeps the share of its colour that the mask's alpha
 * gives at the same place.
 */
public class BitmapTextureFilter extends ShaderFilter {
    private static final String FRAGMENT = ""
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D maskTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = color * texture2D(maskTexture, textureCoordinate).a;\n"
            + "}";
    /** The unit the mask is bound to; the engine binds the input on unit 0. */
    private static final int MASK_UNIT = 3;

    private Bitmap bitmap;
    private boolean recycle;
    private int textureId;
    private int maskLocation = -1;

    public BitmapTextureFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT);
    }

    /** The mask; it goes to the GPU when the filter starts, and is recycled then if asked. */
    public void setBitmapOnGPU(Bitmap bitmap, boolean recycle) {
        this.bitmap = bitmap;
        this.recycle = recycle;
    }

    @Override
    public void onInitialized() {
        maskLocation = GLES20.glGetUniformLocation(getProgram(), "maskTexture");
        if (bitmap == null || bitmap.isRecycled()) return;
        textureId = GlUtil.loadTexture(bitmap, -1, recycle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        bitmap = null;
    }

    @Override
    public void onDrawArraysPre() {
        if (textureId == 0 || maskLocation < 0) return;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + MASK_UNIT);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(maskLocation, MASK_UNIT);
    }

    @Override
    public void onDrawArraysAfter() {
        if (textureId == 0) return;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + MASK_UNIT);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void destroy() {
        if (textureId != 0) GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        textureId = 0;
        super.destroy();
    }
}
