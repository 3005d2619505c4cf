package app.resources

import android.view.View
import android.widget.RadioGroup
import com.fenvaro.simplevideoplayer.SimpleVideoActivity
import com.fenvaro.simplevideoplayer.widget.ValueRadioButton
import com.google.android.exoplayer2.h_2
import com.google.android.exoplayer2.q_2
import na.a0_2

/**
 * Applies the checked button's value as playback speed and shows it, e.g. "1.5X".
 */
class SpeedChangeListener(private val activity: SimpleVideoActivity) :
    RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Throws if nothing is checked or the checked view is not a ValueRadioButton.
        val button = group.findViewById<View>(checkedId) as ValueRadioButton
        val holder = activity.playerHolder
        val player: q_2 = holder.primary as h_2
        val parameters = a0_2(button.value.toFloat(), 1.0f)
        player.b(parameters)
        activity.speedTextView.text = "${button.value}X"
    }
}
