/*
 * Event telling whether the home app bar is expanded; it defaults to true.
 */
package app.events

data class HomeAppbarExpandEvent (
    val expanded:Boolean = true,
)
