/*
 * Turns a two-finger pinch on this RecyclerView into separate zoom-in and zoom-out callbacks. Each
 * event first reaches onTouch, which counts fingers and calls beginScaling when a second finger
 * lands. onTouchEvent then feeds the ScaleGestureDetector and passes the event to RecyclerView
 * only while one finger is down and no pinch is running. onScale calls ZoomListener when the scale
 * passes 1.4 or 0.7, at most once per 500 ms. Change animations are on only between onScaleBegin
 * and onScaleEnd, and lifting the last finger or cancelling clears isScaling and restores
 * scrolling.
 */
package com.fenvaro.photos.gallery.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.fenvaro.photos.gallery.common.ui.media.MediaLayoutManager

@SuppressLint("ClickableViewAccessibility")
class ScaleRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle),
    ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {

    private val scaleDetector: ScaleGestureDetector

    /**
     * Number of fingers down, rebuilt from the down, pointer-down and pointer-up actions;
     * onTouchEvent treats two or more as a pinch.
     */
    private var pointerCount = 0

    private var lastScaleTime: Long = 0

    private var scaleListener: ZoomListener? = null

    /**
     * Set by beginScaling and cleared only on ACTION_UP or ACTION_CANCEL, so RecyclerView
     * scrolling stays blocked for the rest of the gesture even after one of two fingers lifts.
     */
    var isScaling = false

    var onScaleListener: ZoomListener?
        get() = scaleListener
        set(scaleListener) {
            this.scaleListener = scaleListener
        }

    interface ZoomListener {
        fun onZoomIn()
        fun onZoomOut()
    }

    init {
        setOnTouchListener(this)
        if (itemAnimator != null) {
            if (itemAnimator is DefaultItemAnimator) {
                (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
            }
            if (itemAnimator is SimpleItemAnimator) {
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            }
        }
        scaleDetector = ScaleGestureDetector(context, this)
    }

    /**
     * Stops an enclosing view from intercepting the rest of the gesture and turns off
     * MediaLayoutManager scrolling, so the list holds still during the pinch.
     */
    private fun beginScaling() {
        parent.requestDisallowInterceptTouchEvent(true)
        if (layoutManager is MediaLayoutManager) {
            (layoutManager as MediaLayoutManager).isScrollEnabled = false
        }
        isScaling = true
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        beginScaling()
        if (detector != null && detector.scaleFactor >= 1.4) {
            // Large zoom factor zooms in
            if (System.currentTimeMillis() - lastScaleTime > 500) {
                lastScaleTime = System.currentTimeMillis()
                if (scaleListener != null) scaleListener!!.onZoomIn()
            }
            return true
        } else if (detector != null && detector.scaleFactor <= 0.7) {
            // Small zoom factor zooms out
            if (System.currentTimeMillis() - lastScaleTime > 500) {
                lastScaleTime = System.currentTimeMillis()
                if (scaleListener != null) scaleListener!!.onZoomOut()
            }
            return true
        }
        // Returning false tells the detector the event was not handled, so it keeps measuring
        // against the span at the last handled event. For example, fingers 200 px apart reach 1.4
        // at 280 px, fire onZoomIn and return true, and the next zoom in then needs 392 px.
        return false
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        // Turn change animations on for the pinch
        if (itemAnimator != null) {
            if (itemAnimator is DefaultItemAnimator) {
                (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = true
            }
            if (itemAnimator is SimpleItemAnimator) {
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = true
            }
        }
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        // Turn change animations off again
        if (itemAnimator != null) {
            if (itemAnimator is DefaultItemAnimator) {
                (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
            }
            if (itemAnimator is SimpleItemAnimator) {
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            }
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event?.action!! and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                pointerCount = 1
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                pointerCount = 0
                isScaling = false
                // Deferred to a later message-loop pass, so scrolling comes back only after this
                // up or cancel event has finished dispatching.
                post {
                    (layoutManager as? MediaLayoutManager)?.isScrollEnabled = true
                }
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                pointerCount++
                beginScaling()
                return true
            }

            MotionEvent.ACTION_POINTER_UP -> {
                pointerCount--
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The detector sees every event that reaches here, including those withheld from
        // RecyclerView, so it keeps tracking the pinch while list scrolling is suppressed.
        scaleDetector.onTouchEvent(event!!)
        // Let RecyclerView handle the event only while a single finger touches and no pinch is going on.
        return if (pointerCount < 2 && !scaleDetector.isInProgress && !isScaling) {
            super.onTouchEvent(event)
        } else true
    }

    companion object {
        const val DEFAULT_MODE = 0
    }
}
