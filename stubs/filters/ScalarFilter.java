// Stand-in for the video SDK's scalar filter (not in the tree): adds the value to each colour channel
// (-0.3 to 0.3 over its slider).
package filters;

public final class ScalarFilter extends ValueFilter {
    private static final String SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\nuniform float value;\n"
            + "void main() {\n    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(clamp(c.rgb + value, 0.0, 1.0), c.a);\n}";

    public ScalarFilter(float value) {
        super(SHADER, value, -0.3f, 0.3f);
    }
}
