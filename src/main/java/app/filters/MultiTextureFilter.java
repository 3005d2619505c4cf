package app.filters;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lansosdk.box.GlUtil;

/**
 * A shader filter with pictures beside its input: each of {@link #textureBitmaps} goes to a GL
 * texture when the filter starts on the GL thread, and is bound for each draw to the sampler
 * inputImageTexture2, inputImageTexture3, ... in its order.
 */
public class MultiTextureFilter extends ShaderFilter {
    /** The engine binds the input on unit 0; the pictures take the units from this one on. */
    private static final int FIRST_UNIT = 3;

    /** The pictures; set them before the filter starts. */
    public final Bitmap[] textureBitmaps;
    private final int[] textureIds;
    private final int[] locations;

    public MultiTextureFilter(String fragmentShader, int textureCount) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        textureBitmaps = new Bitmap[textureCount];
        textureIds = new int[textureCount];
        locations = new int[textureCount];
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        for (int i = 0; i < textureBitmaps.length; i++) {
            locations[i] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (i + 2));
            Bitmap bitmap = textureBitmaps[i];
            if (bitmap == null || bitmap.isRecycled() || textureIds[i] != 0) {
                continue;
            }
            textureIds[i] = GlUtil.loadTexture(bitmap, -1, false);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    @Override
    public void onDrawArraysPre() {
        for (int i = 0; i < textureIds.length; i++) {
            if (textureIds[i] == 0 || locations[i] < 0) {
                continue;
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + FIRST_UNIT + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
            GLES20.glUniform1i(locations[i], FIRST_UNIT + i);
        }
    }

    @Override
    public void onDrawArraysAfter() {
        for (int i = 0; i < textureIds.length; i++) {
            if (textureIds[i] == 0) {
                continue;
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + FIRST_UNIT + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void destroy() {
        for (int i = 0; i < textureIds.length; i++) {
            if (textureIds[i] != 0) {
                GLES20.glDeleteTextures(1, new int[]{textureIds[i]}, 0);
                textureIds[i] = 0;
            }
        }
        super.destroy();
    }
}
