package util

import android.view.View
import keyboard.KeyboardUtils

/** Brings up the soft keyboard for a field once it has taken focus (posted after requestFocus). */
class ExportRunnable(private val view: View) : Runnable {
    override fun run() {
        KeyboardUtils.showKeyboard(view)
    }
}
