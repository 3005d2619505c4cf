package app.time

import androidx.lifecycle.c0_2
import app.media.model.TimeItem

object TimeSelection {
    /**
     * One shared instance for the whole process; every caller sees the same selection.
     */
    @JvmField
    val timeSelection = c0_2<TimeItem>()
}
