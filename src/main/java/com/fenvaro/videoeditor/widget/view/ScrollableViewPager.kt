/*
 * A ViewPager whose paging can be switched off at runtime: while scrollDisabled is true, it
 * neither intercepts nor handles touches, so they stay with its children or pass back to its
 * parent.
 */
package com.fenvaro.videoeditor.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class ScrollableViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {
    var scrollDisabled = false
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (scrollDisabled) false else super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (scrollDisabled) false else super.onTouchEvent(ev)
    }
}
