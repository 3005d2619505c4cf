// Stand-in for the video SDK's film-grain filter (not in the tree): adds noise whose strength grows with the value's
// distance from 1 (the slider's middle, no grain), up to 0.2 at 0 and 2.
package filters;

public final class GrainFilter extends ValueFilter {
    private static final String SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\nuniform float value;\n"
            + "void main() {\n    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float noise = fract(sin(dot(textureCoordinate, vec2(12.9898, 78.233))) * 43758.5453) - 0.5;\n"
            + "    gl_FragColor = vec4(clamp(c.rgb + noise * abs(value - 1.0) * 0.2, 0.0, 1.0), c.a);\n}";

    public GrainFilter() {
        super(SHADER, 1f, 0f, 2f);
    }
}
