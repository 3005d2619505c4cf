// Stand-in for the video SDK's contrast filter (not in the tree): scales each channel's distance from mid-grey by
// the value (1 leaves the picture as it is; 0 to 2 over its slider).
package filters;

public final class ContrastFilter extends ValueFilter {
    private static final String SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\nuniform float value;\n"
            + "void main() {\n    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(clamp((c.rgb - 0.5) * value + 0.5, 0.0, 1.0), c.a);\n}";

    public ContrastFilter(float value) {
        super(SHADER, value, 1.0f, 2.0f);
    }
}
