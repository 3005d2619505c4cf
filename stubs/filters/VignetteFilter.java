// Stand-in for the video SDK's vignette filter (not in the tree): darkens the picture towards its edges by the value
// (a negative value lightens them; -0.5 to 0.5 over its slider).
package filters;

public final class VignetteFilter extends ValueFilter {
    private static final String SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\nuniform float value;\n"
            + "void main() {\n    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float edge = smoothstep(0.3, 0.75, distance(textureCoordinate, vec2(0.5)));\n"
            + "    gl_FragColor = vec4(clamp(c.rgb * (1.0 - value * edge), 0.0, 1.0), c.a);\n}";

    public VignetteFilter() {
        super(SHADER, 0f, -0.5f, 0.5f);
    }
}
