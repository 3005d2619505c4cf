// Stand-in for the video SDK's highlight filter (not in the tree): brightens (or, for a negative value, darkens) the
// bright parts of the picture by the value (-0.5 to 0.5 over its slider).
package filters;

public final class HighlightFilter extends ValueFilter {
    private static final String SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\nuniform float value;\n"
            + "void main() {\n    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float luma = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    gl_FragColor = vec4(clamp(c.rgb + value * smoothstep(0.5, 1.0, luma), 0.0, 1.0), c.a);\n}";

    public HighlightFilter(float value) {
        super(SHADER, value, -0.5f, 0.5f);
    }
}
