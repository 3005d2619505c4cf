package com.fenvaro.videoeditor.ui.editor

import androidx.appcompat.widget.l_2
import java.text.SimpleDateFormat

/**
 * Lets any caller that expects a () -> SimpleDateFormat get one on demand.
 */
object DateFormatProvider : () -> SimpleDateFormat {
    override fun invoke(): SimpleDateFormat = l_2.a()
}
