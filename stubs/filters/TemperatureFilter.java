// Stand-in for the video SDK's white-balance filter (not in the tree): the value is a colour temperature in kelvin
// (5000 leaves the picture as it is; lower is cooler, higher warmer, up to 10000), the tint shifts green.
package filters;

import android.opengl.GLES20;

public final class TemperatureFilter extends ValueFilter {
    private static final String SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\nuniform float value;\nuniform float tint;\n"
            + "void main() {\n    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float warmth = clamp((value - 5000.0) / 5000.0, -1.0, 1.0) * 0.3;\n"
            + "    gl_FragColor = vec4(clamp(c.rgb + vec3(warmth, tint, -warmth), 0.0, 1.0), c.a);\n}";

    private final float tint;

    public TemperatureFilter(float kelvin, float tint) {
        super(SHADER, kelvin, 5000.0f, 10000.0f);
        this.tint = tint;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(GLES20.glGetUniformLocation(getProgram(), "tint"), tint);
    }
}
