package events

/** Posted when the full-screen viewer closes; fromFragment names the list it was opened from, if any. */
data class DetailClosedEvent(val fromFragment: String?)
