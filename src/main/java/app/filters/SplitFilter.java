package app.filters;

import android.opengl.GLES20;

/**
 * A blur split into two passes that the engine chains: {@link #firstFilter} blurs along x,
 * {@link #secondFilter} along y. The blur percent (0..100) sets the spread of both passes.
 */
public class SplitFilter extends ShaderFilter {
    /** The widest spread, in output pixels, at 100 percent. */
    private static final float MAX_RADIUS_PX = 24f;

    public final BlurPass firstFilter = new BlurPass(true);
    public final BlurPass secondFilter = new BlurPass(false);

    public void setBlurPercent(int percent) {
        float radius = Math.max(0, Math.min(100, percent)) * MAX_RADIUS_PX / 100f;
        firstFilter.radiusPx = radius;
        secondFilter.radiusPx = radius;
    }

    /** One direction of the blur: nine weighted taps spread over the radius. */
    public static class BlurPass extends ShaderFilter {
        private static final String FRAGMENT = ""
                + "varying vec2 textureCoordinate;\n"
                + "uniform vec2 texelStep;\n"
                + "void main()\n"
                + "{\n"
                + "    vec4 sum = texture2D(inputImageTexture, textureCoordinate) * 0.2270270270;\n"
                + "    sum += texture2D(inputImageTexture, textureCoordinate + texelStep * 1.0) * 0.1945945946;\n"
                + "    sum += texture2D(inputImageTexture, textureCoordinate - texelStep * 1.0) * 0.1945945946;\n"
                + "    sum += texture2D(inputImageTexture, textureCoordinate + texelStep * 2.0) * 0.1216216216;\n"
                + "    sum += texture2D(inputImageTexture, textureCoordinate - texelStep * 2.0) * 0.1216216216;\n"
                + "    sum += texture2D(inputImageTexture, textureCoordinate + texelStep * 3.0) * 0.0540540541;\n"
                + "    sum += texture2D(inputImageTexture, textureCoordinate - texelStep * 3.0) * 0.0540540541;\n"
                + "    sum += texture2D(inputImageTexture, textureCoordinate + texelStep * 4.0) * 0.0162162162;\n"
                + "    sum += texture2D(inputImageTexture, textureCoordinate - texelStep * 4.0) * 0.0162162162;\n"
                + "    gl_FragColor = sum;\n"
                + "}";

        private final boolean horizontal;
        private volatile float radiusPx;
        private int texelStepLocation = -1;

        BlurPass(boolean horizontal) {
            super(NO_FILTER_VERTEX_SHADER, FRAGMENT);
            this.horizontal = horizontal;
        }

        @Override
        public void onInitialized() {
            texelStepLocation = GLES20.glGetUniformLocation(getProgram(), "texelStep");
        }

        @Override
        public void onDrawArraysPre() {
            if (texelStepLocation < 0) return;
            // Four taps each side cover the radius.
            float step = radiusPx / 4f;
            float x = horizontal && mOutputWidth > 0 ? step / mOutputWidth : 0f;
            float y = !horizontal && mOutputHeight > 0 ? step / mOutputHeight : 0f;
            GLES20.glUniform2f(texelStepLocation, x, y);
        }
    }
}
