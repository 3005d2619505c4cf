/*
 * Creates a new default PlayerState on each call, for lazy initialization.
 */
package com.fenvaro.simplevideoplayer

import app.player.PlayerState

object DefaultPlaybackStateInitializer : () -> PlayerState {
    override fun invoke(): PlayerState {
        return PlayerState()
    }
}
