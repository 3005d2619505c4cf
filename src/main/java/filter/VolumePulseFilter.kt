/*
 * Scales audio volume with the same back-and-forth progress and cosine easing as the glitch
 * filter, calling setVolume once per new frame time.
 */
package filter

import com.lansosdk.box.jy
import kotlin.math.PI
import kotlin.math.cos

class VolumePulseFilter: jy() {

    var lastFrameTime = 0L
    var progress = 0F
    var forward = true

    override fun onCurrentFrameTime(frameTime: Long) {
        super.onCurrentFrameTime(frameTime)
        if (lastFrameTime != frameTime) {
            lastFrameTime = frameTime
            val defaultTime = frameTime % 30F * 0.005F
            // progress moves back and forth between 0 and 1
            if (forward) {
                progress += defaultTime
                forward = progress <= 1F
            } else {
                progress -= defaultTime
                forward = progress <= 0F
            }

            // Volume always lies in [1.0, 1.3]; progress 0.5 gives 1.15.
            val volume = (cos((progress + 1) * PI) / 2.0F + 0.5F).toFloat() * 0.3F + 1.0F
            setVolume(volume)
        }
    }
}
