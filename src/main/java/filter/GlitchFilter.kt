/*
 * Builds a GPU video filter whose fragment shader is picked by type. One shader gives an
 * afterimage effect that layers faded, circling copies of a zoomed frame. The other shifts each
 * row sideways by a pseudo-random amount and splits red and blue apart. Both share one
 * pass-through vertex shader and one float uniform, Time, which onInit looks up and zeroes. After
 * that, once per distinct frame time, onCurrentFrameTime moves a progress value back and forth and
 * eases it into a Time within 1.0 to 1.3, so the shaders only ever see Time in that band.
 */
package filter

import android.opengl.GLES20
import app.filters.ShaderFilter
import kotlin.math.PI
import kotlin.math.cos

// type 1 selects the afterimage shader, any other type the jitter shader
class GlitchFilter(val type: Int) :
    ShaderFilter(
        "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "attribute vec4 inputTextureCoordinate2;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "}",
        when (type) {
            /**
             * The afterimage shader zooms the frame 1.2 times about the centre, which gives
             * padding = 0.5 * (1 - 1/1.2) ≈ 0.083. getMask shifts the sample by padding along a
             * circle at angle time * PI. The loop samples past positions in steps of 0.2 across
             * [0, 2). Each one fades linearly from its maximum alpha at zero elapsed time to zero
             * at 0.9. For example, Time 1.0 and step 0.6 give elapsed 0.4 and red 0.5 * (1 -
             * 0.4/0.9) ≈ 0.28. Whatever alpha is left for each channel goes to the current
             * position.
             */
            1 -> {
                "precision highp float;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform float Time;\n" +
                        "const float PI = 3.1415926;\n" +
                        "const float duration = 2.0;\n\n" +
                        "vec4 getMask(float time, vec2 textureCoords, float padding) {\n" +
                        "    vec2 translation = vec2(sin(time * (PI * 2.0 / duration)),\n" +
                        "                            cos(time * (PI * 2.0 / duration)));\n" +
                        "    vec2 translationTextureCoords = textureCoords + padding * translation;\n" +
                        "    vec4 mask = texture2D(inputImageTexture, translationTextureCoords);\n" +
                        "    return mask;\n" +
                        "}\n" +
                        "float maskAlphaProgress(float currentTime, float hideTime, float startTime) {\n" +
                        "    float time = mod(duration + currentTime - startTime, duration);\n" +
                        "    return min(time, hideTime);\n" +
                        "}\n\n" +
                        "void main (void) {\n" +
                        "    float time = mod(Time, duration);\n" +
                        "    float scale = 1.2;\n" +
                        "    float padding = 0.5 * (1.0 - 1.0 / scale);\n" +
                        "    vec2 textureCoords = vec2(0.5, 0.5) + (textureCoordinate - vec2(0.5, 0.5)) / scale;\n" +
                        "    vec4 mask = getMask(time, textureCoords, padding);\n" +
                        "    \n" +
                        "    float hideTime = 0.9;\n" +
                        "    float timeGap = 0.2;\n" +
                        "    \n" +
                        "    //max RGB alpha\n" +
                        "    float maxAlphaR = 0.5;\n" +
                        "    float maxAlphaG = 0.05;\n" +
                        "    float maxAlphaB = 0.05;\n" +
                        "   \n" +
                        "    float alphaR = 1.0; // R\n" +
                        "    float alphaG = 1.0; // G\n" +
                        "    float alphaB = 1.0; // B\n" +
                        "    \n" +
                        "    vec4 resultMask = vec4(0, 0, 0, 0);\n" +
                        "    \n" +
                        "    for (float f = 0.0; f < duration; f += timeGap) {\n" +
                        "        float tmpTime = f;\n" +
                        "        vec4 tmpMask = getMask(tmpTime, textureCoords, padding);\n" +
                        "        \n" +
                        "        float tmpAlphaR = maxAlphaR - maxAlphaR * maskAlphaProgress(time, hideTime, tmpTime) / hideTime;\n" +
                        "        float tmpAlphaG = maxAlphaG - maxAlphaG * maskAlphaProgress(time, hideTime, tmpTime) / hideTime;\n" +
                        "        float tmpAlphaB = maxAlphaB - maxAlphaB * maskAlphaProgress(time, hideTime, tmpTime) / hideTime;\n" +
                        "     \n" +
                        "        resultMask += vec4(tmpMask.r * tmpAlphaR,\n" +
                        "                           tmpMask.g * tmpAlphaG,\n" +
                        "                           tmpMask.b * tmpAlphaB,\n" +
                        "                           1.0);\n" +
                        "                           \n" +
                        "        alphaR -= tmpAlphaR;\n" +
                        "        alphaG -= tmpAlphaG;\n" +
                        "        alphaB -= tmpAlphaB;\n" +
                        "    }\n" +
                        "    \n" +
                        "    resultMask += vec4(mask.r * alphaR, mask.g * alphaG, mask.b * alphaB, 1.0);\n" +
                        "\n" +
                        "    gl_FragColor = resultMask;\n" +
                        "}"
            }
            else -> {
                "precision highp float;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform float Time;\n" +
                        "const float PI = 3.1415926;\n" +
                        "float rand(float n) {\n" +
                        "    return fract(sin(n) * 43758.5453123);\n" +
                        "}\n" +
                        "\n" +
                        "void main (void) {\n" +
                        "    float maxJitter = 0.06;\n" +
                        "    float duration = 0.3;\n" +
                        "    float colorROffset = 0.01;\n" +
                        "    float colorBOffset = -0.025;\n" +
                        "\n" +
                        "    float time = mod(Time, duration * 2.0);\n" +
                        "    float amplitude = max(sin(time * (PI / duration)), 0.0);\n" +
                        "\n" +
                        "    float jitter = rand(textureCoordinate.y) * 2.0 - 1.0;\n" +
                        "    bool needOffset = abs(jitter) < maxJitter * amplitude;\n" +
                        "\n" +
                        "    float textureX = textureCoordinate.x + (needOffset ? jitter : (jitter * amplitude * 0.006));\n" +
                        "    vec2 textureCoords = vec2(textureX, textureCoordinate.y);\n" +
                        "\n" +
                        "    vec4 mask = texture2D(inputImageTexture, textureCoords);\n" +
                        "    vec4 maskR = texture2D(inputImageTexture, textureCoords + vec2(colorROffset * amplitude, 0.0));\n" +
                        "    vec4 maskB = texture2D(inputImageTexture, textureCoords + vec2(colorBOffset * amplitude, 0.0));\n" +
                        "\n" +
                        "    gl_FragColor = vec4(maskR.r, mask.g, maskB.b, mask.a);\n" +
                        "}"
            }
        }
    )
{

    // Location of the Time uniform, set in onInit. glGetUniformLocation returns -1 when the
    // program has no such uniform.
    var timeLocation = 0
    // A repeated call with the same frame time leaves progress and Time unchanged, so progress
    // advances once per distinct frame time.
    var lastFrameTime = 0L
    // Can overshoot 1 or drop below 0 by up to one step before the direction flips.
    var progress = 0F
    // The check runs after each update, so the flag turns false on the step that carries progress
    // past 1. It turns true again on the step that brings it to 0 or below.
    var forward = true

    // Both branches do the same thing: after super.onInit(), they look up the Time uniform in
    // program and start it at 0.
    override fun onInit() {
        when (type) {
            0 -> {
                super.onInit()
                timeLocation = GLES20.glGetUniformLocation(program, "Time")
                setFloat(timeLocation, 0F)
            }
            else -> {
                super.onInit()
                timeLocation = GLES20.glGetUniformLocation(program, "Time")
                setFloat(timeLocation, 0F)
            }
        }
    }

    // Same steps as onInit(), but the uniform is looked up in the given programId instead of the
    // program field.
    override fun onInit(programId: Int) {
        when (type) {
            0 -> {
                super.onInit(programId)
                timeLocation = GLES20.glGetUniformLocation(programId, "Time")
                setFloat(timeLocation, 0F)
            }
            else -> {
                super.onInit(programId)
                timeLocation = GLES20.glGetUniformLocation(programId, "Time")
                setFloat(timeLocation, 0F)
            }
        }

    }

    override fun onCurrentFrameTime(frameTime: Long) {
        when (type) {
            0 -> {
                super.onCurrentFrameTime(frameTime)
                if (lastFrameTime != frameTime) {
                    lastFrameTime = frameTime
                    // The step is frameTime modulo 30 times 0.005, so it lies in [0, 0.15);
                    // frameTime 1000 gives 10 * 0.005 = 0.05. A frameTime that is a multiple of 30
                    // gives a step of 0, and progress stays put.
                    val defaultTime = frameTime % 30F * 0.005F
                    // progress moves back and forth between 0 and 1
                    if (forward) {
                        progress += defaultTime
                        forward = progress <= 1F
                    } else {
                        progress -= defaultTime
                        forward = progress <= 0F
                    }

                    // cos((p + 1) * PI) / 2 + 0.5 equals (1 - cos(p * PI)) / 2, which eases p from
                    // 0 to 1 into 0 to 1 and stays within [0, 1] on overshoot. Scaling by 0.3 and
                    // adding 1 keeps Time in [1.0, 1.3]; p = 0.5 gives 1.15. For the jitter
                    // shader, Time 1.25 gives mod(Time, 0.6) = 0.05 and amplitude sin(PI / 6) =
                    // 0.5. Any Time below 1.2 gives amplitude 0.
                    val currentProgress = (cos((progress + 1) * PI) / 2.0F + 0.5F).toFloat() * 0.3F + 1.0F
                    setFloat(timeLocation, currentProgress)
                }
            }
            else -> {
                super.onCurrentFrameTime(frameTime)
                if (lastFrameTime != frameTime) {
                    lastFrameTime = frameTime
                    val defaultTime = frameTime % 30F * 0.005F
                    if (forward) {
                        progress += defaultTime
                        forward = progress <= 1F
                    } else {
                        progress -= defaultTime
                        forward = progress <= 0F
                    }

                    val currentProgress = (cos((progress + 1) * PI) / 2.0F + 0.5F).toFloat() * 0.3F + 1.0F
                    setFloat(timeLocation, currentProgress)
                }
            }
        }
    }
}
