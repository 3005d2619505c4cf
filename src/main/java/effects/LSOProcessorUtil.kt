package effects

import android.content.Context
import app.filters.MirrorFilter
import app.filters.ShaderFilter
import app.thumbnail.ThumbnailInfo

/**
 * Builds the editor's filters and effects (the panels also call it FilterFactory).
 *
 * - Colour filters (the filter panel): index 0 is the original picture, the others are colour
 *   transforms; [loadThumbnails] lists them for one clip and [create] builds the one chosen.
 * - Effects (the effect panel): types below [FIRST_DYNAMIC_EFFECT] are shader filters that run
 *   inside the clip's layer ([createFilter]); types from it on are effect resources that the engine
 *   places on the composition's timeline ([createEffect] / [getEffectPath]).
 */
object LSOProcessorUtil {
    const val FIRST_DYNAMIC_EFFECT = 63

    private const val HEAD = "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n"

    /** Colour filters: a name and the body that turns `c` (the source colour) into `o`. */
    private val COLOR_FILTERS = listOf(
        "Original" to "vec3 o = c;",
        "Mono" to "vec3 o = vec3(dot(c, vec3(0.299, 0.587, 0.114)));",
        "Sepia" to "vec3 o = vec3(dot(c, vec3(0.393, 0.769, 0.189)), dot(c, vec3(0.349, 0.686, 0.168)), dot(c, vec3(0.272, 0.534, 0.131)));",
        "Warm" to "vec3 o = clamp(c * vec3(1.1, 1.0, 0.85), 0.0, 1.0);",
        "Cool" to "vec3 o = clamp(c * vec3(0.85, 1.0, 1.15), 0.0, 1.0);",
        "Vivid" to "float l = dot(c, vec3(0.299, 0.587, 0.114)); vec3 o = clamp(mix(vec3(l), c, 1.5), 0.0, 1.0);",
        "Fade" to "vec3 o = mix(c, vec3(0.5), 0.25);",
        "Invert" to "vec3 o = 1.0 - c;"
    )

    /** Shader bodies of the static effects, by type; `uv` is the texture coordinate. */
    private val STATIC_EFFECTS = mapOf(
        // 51 (mirror) is MirrorFilter
        52 to "vec2 p = uv + (fract(sin(dot(floor(uv * 80.0), vec2(12.9898, 78.233))) * 43758.5453) - 0.5) * 0.02;" +
                " gl_FragColor = texture2D(inputImageTexture, p);",
        53 to "vec2 p = uv + vec2(sin(uv.y * 25.0) * 0.015, 0.0); gl_FragColor = texture2D(inputImageTexture, p);",
        54 to "vec4 s = vec4(0.0); for (int i = 0; i < 8; i++) { s += texture2D(inputImageTexture, mix(vec2(0.5), uv, 1.0 - float(i) * 0.015)); }" +
                " gl_FragColor = s / 8.0;",
        55 to "vec2 d = uv - 0.5; float r = length(d); vec2 p = 0.5 + d * (r < 0.5 ? pow(r / 0.5, 0.5) * 0.5 / max(r, 0.0001) : 1.0);" +
                " gl_FragColor = texture2D(inputImageTexture, p);",
        56 to "vec2 d = uv - 0.5; float r = length(d); float a = max(0.0, 0.5 - r) * 6.0; float s = sin(a); float c = cos(a);" +
                " gl_FragColor = texture2D(inputImageTexture, 0.5 + vec2(d.x * c - d.y * s, d.x * s + d.y * c));",
        57 to "gl_FragColor = vec4(texture2D(inputImageTexture, uv + vec2(0.01, 0.0)).r, texture2D(inputImageTexture, uv).g," +
                " texture2D(inputImageTexture, uv - vec2(0.01, 0.0)).b, 1.0);",
        58 to "vec4 o = texture2D(inputImageTexture, uv); vec4 g = texture2D(inputImageTexture, 0.5 + (uv - 0.5) / 1.15);" +
                " gl_FragColor = mix(o, max(o, g), 0.5);",
        59 to "vec4 o = texture2D(inputImageTexture, uv); float n = fract(sin(dot(uv, vec2(12.9898, 78.233))) * 43758.5453);" +
                " gl_FragColor = vec4(clamp(o.rgb + (n - 0.5) * 0.25, 0.0, 1.0), o.a);",
        60 to "vec4 o = texture2D(inputImageTexture, 0.5 + (uv - 0.5) * 0.95); vec4 g = texture2D(inputImageTexture, uv);" +
                " gl_FragColor = vec4(o.r, g.g, o.b * 0.8 + g.b * 0.2, 1.0);",
        61 to "vec4 o = texture2D(inputImageTexture, uv); gl_FragColor = vec4(floor(o.rgb * 4.0 + 0.5) / 4.0, o.a);",
        62 to "float l = dot(texture2D(inputImageTexture, uv).rgb, vec3(0.299, 0.587, 0.114));" +
                " float lx = dot(texture2D(inputImageTexture, uv + vec2(0.003, 0.0)).rgb, vec3(0.299, 0.587, 0.114));" +
                " float ly = dot(texture2D(inputImageTexture, uv + vec2(0.0, 0.003)).rgb, vec3(0.299, 0.587, 0.114));" +
                " gl_FragColor = vec4(vec3(1.0 - clamp((abs(l - lx) + abs(l - ly)) * 6.0, 0.0, 1.0)), 1.0);"
    )

    /** The colour filter [index] of the filter panel; an unknown index gives the original picture. */
    @JvmStatic
    fun create(context: Context, index: Int): ShaderFilter {
        val body = COLOR_FILTERS.getOrNull(index)?.second ?: COLOR_FILTERS[0].second
        return ShaderFilter(
            ShaderFilter.NO_FILTER_VERTEX_SHADER,
            HEAD + "void main() {\n vec4 src = texture2D(inputImageTexture, textureCoordinate);\n" +
                    " vec3 c = src.rgb;\n $body\n gl_FragColor = vec4(o, src.a);\n}"
        )
    }

    /** The same colour filter, for the filter previews. */
    @JvmStatic
    fun createFilter(context: Context, index: Int): ShaderFilter = create(context, index)

    /**
     * The filter panel's list for one clip, each colour filter over the clip's own picture: the
     * preview loader reads the clip's path from name and its mime type from path, the row shows url
     * as the filter's name, and sortIndex is the filter.
     */
    @JvmStatic
    fun loadThumbnails(context: Context, path: String, mimeType: String): List<ThumbnailInfo> =
        COLOR_FILTERS.mapIndexed { index, (name, _) -> ThumbnailInfo(path, mimeType, name, index) }

    /** The shader filter of a static effect; a type without one passes the picture through. */
    @JvmStatic
    fun createFilter(effectType: Int): ShaderFilter {
        if (effectType == 51) return MirrorFilter()
        val body = STATIC_EFFECTS[effectType] ?: return ShaderFilter()
        return ShaderFilter(
            ShaderFilter.NO_FILTER_VERTEX_SHADER,
            HEAD + "void main() {\n vec2 uv = textureCoordinate;\n $body\n}"
        )
    }

    /** The resource of a dynamic effect, in the engine's resource folder of the app's assets. */
    @JvmStatic
    fun getEffectPath(context: Context, effectType: Int): String = "assets://LSResource/effect_$effectType"

    @JvmStatic
    fun createEffect(context: Context, effectType: Int): String = getEffectPath(context, effectType)
}
