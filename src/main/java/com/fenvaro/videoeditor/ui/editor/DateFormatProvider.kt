/*
 * Returns a new SimpleDateFormat with default pattern and locale on every call.
 */
package com.fenvaro.videoeditor.ui.editor

import java.text.SimpleDateFormat

object DateFormatProvider : () -> SimpleDateFormat {
    override fun invoke(): SimpleDateFormat = SimpleDateFormat()
}
