package util

import android.view.View
import cn.dreamtobe.kpswitch.util.KeyboardUtil

/** Brings up the soft keyboard for a field once it has taken focus (posted after requestFocus). */
class ExportRunnable(private val view: View) : Runnable {
    override fun run() {
        KeyboardUtil.showKeyboard(view)
    }
}
