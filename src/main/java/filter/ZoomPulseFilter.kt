/*
 * Blends each frame with a faded copy of itself zoomed in about the centre. The blend is driven by
 * a lowercase time uniform, which onInit looks up and zeroes. onCurrentFrameTime advances progress
 * once per distinct frame time, resets it to 0 once it passes 1, and eases it into a time value in
 * [1.0, 1.3].
 */
package filter

import android.opengl.GLES20
import app.filters.ShaderFilter
import kotlin.math.PI
import kotlin.math.cos

/**
 * In the shader, progress = mod(time, 0.7) / 0.7. As progress rises, the copy's weight falls from
 * 0.4 to 0 and its zoom grows from 1.0 to 1.8. With time in [1.0, 1.3], progress stays between
 * about 0.43 and 0.86; time 1.0 gives weight ≈ 0.23 and zoom ≈ 1.34.
 */
class ZoomPulseFilter :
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
        "varying highp vec2 textureCoordinate;\n" +
                "uniform highp float time;\n" +
                "void main (void) {\n" +
                "highp float duration = 0.7;\n" +
                "highp float maxAlpha = 0.4;\n" +
                "highp float maxScale = 1.8;\n" +
                "highp float progress = mod(time, duration) / duration;\n" +
                "highp float alpha = maxAlpha * (1.0 - progress);\n" +
                "highp float scale = 1.0 + (maxScale - 1.0) * progress;\n" +
                "highp float weakX = 0.5 + (textureCoordinate.x - 0.5) / scale;\n" +
                "highp float weakY = 0.5 + (textureCoordinate.y - 0.5) / scale;\n" +
                "vec2 weakTextureCoords = vec2(weakX, weakY);\n" +
                "vec4 weakMask = texture2D(inputImageTexture, weakTextureCoords);\n" +
                "vec4 mask = texture2D(inputImageTexture, textureCoordinate);\n" +
                "gl_FragColor = mask * (1.0 - alpha) + weakMask * alpha;\n" +
                "}"
    ) {

    var timeLocation = 0
    var lastFrameTime = 0L
    var progress = 0F

    override fun onInit() {
        super.onInit()
        timeLocation = GLES20.glGetUniformLocation(program, "time")
        setFloat(timeLocation, 0F)
    }

    override fun onInit(programId: Int) {
        super.onInit(programId)
        timeLocation = GLES20.glGetUniformLocation(programId, "time")
        setFloat(timeLocation, 0F)
    }

    override fun onCurrentFrameTime(frameTime: Long) {
        super.onCurrentFrameTime(frameTime)
        if (lastFrameTime != frameTime) {
            lastFrameTime = frameTime
            // progress grows from 0 to 1 and then starts over
            progress = frameTime % 40F * 0.0025F + progress
            if (progress > 1F) {
                progress = 0F
            }
            val currentProgress = (cos((progress + 1) * PI) / 2.0F + 0.5F).toFloat() * 0.3F + 1.0F
            setFloat(timeLocation, currentProgress)
        }
    }
}
