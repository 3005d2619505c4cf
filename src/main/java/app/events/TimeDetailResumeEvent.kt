/*
 * Event carrying the current time item; showingDetail defaults to true.
 */
package app.events

import app.media.model.TimeItem

data class TimeDetailResumeEvent(
    val showingDetail: Boolean = true,
    val currentTime: TimeItem
)
