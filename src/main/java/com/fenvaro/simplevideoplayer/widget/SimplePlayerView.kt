/*
 * Turns touches on an ExoPlayer view into player actions. Each touch goes from onTouchEvent into a
 * gesture detector; a confirmed single tap runs the view's click handling, and a double tap
 * toggles playback.
 */
package com.fenvaro.simplevideoplayer.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent

import com.google.android.exoplayer2.ui.PlayerView

import androidx.core.view.GestureDetectorCompat

/**
 * @ClassName SimplePlayerView
 */
@SuppressLint("ClickableViewAccessibility")
class SimplePlayerView : PlayerView {

    val gestureHelper = GestureDetectorCompat(
        context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                Log.d("TAG", "onSingleTapConfirmed")
                performClick()
                return super.onSingleTapConfirmed(event)
            }

            override fun onDoubleTap(event: MotionEvent): Boolean {
                Log.d("TAG", "onSingleTapConfirmed")
                player?.apply {
                    // A playing player gets playWhenReady false and pauses. Any state where
                    // isPlaying is false sets it true, so a paused player resumes.
                    playWhenReady = !isPlaying
                }
                return true
            }
        }
    )

    constructor(context: Context, attr: AttributeSet?) : super(context, attr, 0)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without a player, touches are left unhandled so that parent views can take them.
        if (player == null) return false
        // Feed the event straight to the wrapped GestureDetector
        gestureHelper.onTouchEvent(event)
        // Returning true for every event, ACTION_DOWN included, keeps the later events of a
        // gesture coming. The detector needs them to tell a single tap from a double tap.
        return true
    }
}
