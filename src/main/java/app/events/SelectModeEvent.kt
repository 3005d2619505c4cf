/*
 * Event reporting whether selection mode is being entered or left.
 */
package app.events

data class SelectModeEvent(val inSelectMode: Boolean)
