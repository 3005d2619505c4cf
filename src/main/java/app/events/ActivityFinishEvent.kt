/*
 * Event carrying whether the receiving activity should finish itself.
 */
package app.events

data class ActivityFinishEvent(val finishActivity: Boolean)
