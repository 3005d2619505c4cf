/*
 * A relative layout with a slide mode flag. Setting the flag switches the background between black
 * and the detail background color. While the flag is on, the layout intercepts every touch so its
 * children do not receive the gesture.
 */
package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import videoeditor.trimmer.videoeffects.glitch.R

class DetailViewGroup : RelativeLayout {

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The setter applies the background immediately. Because the initial false value does not run
     * the setter, no background is set until the first assignment.
     */
    var inSlideMode = false
        set(inSlideMode) {
            field = inSlideMode
            if (inSlideMode) {
                setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        android.R.color.black
                    )
                )
            } else {
                setBackgroundColor(ContextCompat.getColor(context, R.color.cgallery_details_color_background))
            }
        }

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        // Returning true sends the rest of the gesture to this layout's own onTouchEvent, and a
        // child already handling the gesture receives ACTION_CANCEL.
        if (inSlideMode) {
            return true
        }
        return super.onInterceptTouchEvent(event)
    }
}
