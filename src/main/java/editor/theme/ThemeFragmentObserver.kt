package editor.theme

import androidx.lifecycle.Observer
import app.gallery.dialog.DateFormatHelper
import com.fenvaro.videoeditor.vo.Theme

/**
 * The theme panel's observers: kind 0 shows the theme catalogue in the list, kind 1 follows the
 * player's position (in microseconds) on the panel's seek bar and time label.
 */
class ThemeFragmentObserver(private val fragment: ThemeFragment, private val kind: Int) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                fragment.themeAdapter.submitList(value as List<Theme>?)
            }
            else -> with(fragment) {
                currentPlayTime = value as Long
                binding.sbProgress.progress =
                    (currentPlayTime.toFloat() / totalDuration * binding.sbProgress.max).toInt()
                calendar.timeInMillis = currentPlayTime / 1_000
                DateFormatHelper.setFormattedDate(calendar, dateFormat, binding.tvCurrent)
            }
        }
    }
}
