/*
 * Applies the speed picked in a radio group to the primary ExoPlayer of the activity's player
 * holder, and shows that speed in the speed label.
 */
package app.resources

import android.view.View
import android.widget.RadioGroup
import com.fenvaro.simplevideoplayer.SimpleVideoActivity
import com.fenvaro.simplevideoplayer.widget.ValueRadioButton
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player

class SpeedChangeListener(private val activity: SimpleVideoActivity) :
    RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val button = group.findViewById<View>(checkedId) as ValueRadioButton
        val holder = activity.mPlayerHolder
        val player: Player = holder.primary as ExoPlayer
        // Pitch stays at 1.0, so only the speed changes; the label shows the same button value
        // with an X suffix.
        val parameters = PlaybackParameters(button.value.toFloat(), 1.0f)
        player.setPlaybackParameters(parameters)
        activity.mSpeedTextView.text = "${button.value}X"
    }
}
