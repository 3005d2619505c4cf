// Stand-in for the video SDK's saturation filter (not in the tree): mixes each pixel between its grey and its
// colour by the value (0 grey, 1 as it is, 2 twice as saturated).
package filters;

public final class SaturationFilter extends ValueFilter {
    private static final String SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\nuniform float value;\n"
            + "void main() {\n    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float grey = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    gl_FragColor = vec4(clamp(mix(vec3(grey), c.rgb, value), 0.0, 1.0), c.a);\n}";

    public SaturationFilter(float value) {
        super(SHADER, value, 1.0f, 2.0f);
    }
}
