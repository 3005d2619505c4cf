// Stand-in for the video SDK's blur filter (not in the tree): mixes each pixel with the average of its four
// neighbours by the value (1 fully blurred; a negative value sharpens; -1 to 1 over its slider).
package filters;

import android.opengl.GLES20;

public final class BlurFilter extends ValueFilter {
    private static final String SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\nuniform float value;\nuniform vec2 texel;\n"
            + "void main() {\n    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 around = (texture2D(inputImageTexture, textureCoordinate + vec2(texel.x, 0.0))\n"
            + "        + texture2D(inputImageTexture, textureCoordinate - vec2(texel.x, 0.0))\n"
            + "        + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texel.y))\n"
            + "        + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texel.y))) * 0.25;\n"
            + "    gl_FragColor = vec4(clamp(c.rgb + (around.rgb - c.rgb) * value, 0.0, 1.0), c.a);\n}";

    private int texelLocation = -1;

    public BlurFilter() {
        super(SHADER, 0f, -1f, 1f);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        texelLocation = GLES20.glGetUniformLocation(getProgram(), "texel");
    }

    /** One pixel of the output, in texture units. */
    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (texelLocation != -1 && mOutputWidth > 0 && mOutputHeight > 0) {
            GLES20.glUniform2f(texelLocation, 1f / mOutputWidth, 1f / mOutputHeight);
        }
    }
}
