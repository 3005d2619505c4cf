/*
 * Mutable holder of a window index, playback position and play-when-ready flag.
 */
package app.player

data class PlayerState(
    var window: Int = 0,
    var position: Long = 0,
    var whenReady: Boolean = true,
)
