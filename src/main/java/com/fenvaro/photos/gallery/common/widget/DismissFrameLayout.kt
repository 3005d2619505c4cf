/*
 * Lets the user drag an image child vertically to dismiss it, or let it spring back. Both touch
 * handlers share one DragTracker: they record the down point and, once movement passes the touch
 * slop, mark the gesture as a horizontal (4) or vertical (1) drag. Each vertical move shrinks and
 * shifts every AppCompatImageView child by editing its margin layout params, and sends
 * DismissListener a progress equal to the total vertical offset over the layout height. When the
 * drag-end callback runs, a progress of 0.2 or more calls onDismiss. Otherwise five animators run
 * together to restore the size, margins and progress captured on the first move.
 */
package com.fenvaro.photos.gallery.common.widget

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView

import app.gallery.dialog.AnimationUpdateListener
import app.dialog2.SwitchAnimatorListener
import widgets.DismissAnimatorListener
import app.ui.widgets.DragTracker
import app.ui.widgets.HeightAnimator
import app.ui.widgets.MarginAnimator

import kotlin.math.abs

class DismissFrameLayout : FrameLayout {
    @SuppressLint("ViewConstructor")
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    @SuppressLint("ViewConstructor")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initView()
    }

    /**
     * Holds the down point, last point, slop, direction and dragging flag that both touch handlers
     * read and write.
     */
    private lateinit var dragHelper: DragTracker

    private fun initView() {
        // onDragMove and onDragEnd take their geometry from the fields declared after the
        // companion object, so the two callbacks depend on each other through those fields.
        dragHelper = DragTracker(context, object : DragTracker.DragListener {
            override fun onDragStart(x: Float, y: Float) {
            }

            override fun onDragMove(x: Float, y: Float, offsetY: Float) {
                dismissListener?.let {
                    // Re-read on every move, so the listener can turn dismissal on or off in the
                    // middle of a drag. With no listener the last value stays, and that value
                    // starts as true.
                    dismissEnabled = it.canDismiss()
                }
                if (!dismissEnabled) return
                val childCount = childCount
                if (childCount > 0) {
                    for (i in 0 until childCount) {
                        val childChild = getChildAt(i)
                        if (childChild is AppCompatImageView) {
                            val lp = childChild.layoutParams as ViewGroup.MarginLayoutParams
                            // A size at or below 0 means MATCH_PARENT or WRAP_CONTENT. Each such
                            // size is pinned to the measured size so the pixel subtraction below
                            // has real numbers to work on.
                            if (lp.width <= 0) {
                                lp.width = childChild.width
                            }
                            if (lp.height <= 0) {
                                lp.height = childChild.height
                            }
                            // The starting geometry is captured once, on the first move that
                            // reaches an image child, and nothing in this class resets it. With
                            // several image children, only the first one's values are stored.
                            if (initHeight <= 0) {
                                initHeight = childChild.height
                                initWidth = childChild.width
                                initMarginLeft = lp.leftMargin
                                initMarginTop = lp.topMargin
                            }
                            // y is the step since the last move event, not the total. Example:
                            // height 2000, step 20 gives 0.01. With initWidth 1000 and initHeight
                            // 1500, offsetXX is 10 and offsetYY is 15.
                            val offsetProgress = y / height
                            val offsetXX = (offsetProgress * initWidth).toInt()
                            val offsetYY = (offsetProgress * initHeight).toInt()
                            // The image only shrinks while the finger is below the down point.
                            // offsetY is the total offset from the down point.
                            if (offsetY > 0) {
                                lp.width -= offsetXX
                                lp.height -= offsetYY
                            }
                            // Half the shrink goes into the margin so the smaller image stays
                            // centred on its old centre, and the finger step is added so it
                            // follows the touch. Example: offsetXX 10 and dx 3 move the left
                            // margin by 8.
                            lp.leftMargin = lp.leftMargin + offsetXX / 2 + x.toInt()
                            lp.topMargin = lp.topMargin + offsetYY / 2 + y.toInt()
                            // These are the values the spring-back animators start from.
                            currentHeight = lp.height
                            currentWidth = lp.width
                            currentMarginLeft = lp.leftMargin
                            currentMarginTop = lp.topMargin
                            childChild.layoutParams = lp
                        }
                    }
                    // Uses the total offset, so 400 px on a 2000 px layout gives 0.2, which is
                    // exactly the dismiss threshold. A drag upward gives a negative value.
                    scaleProgress = offsetY / height
                    dismissListener?.onDrag(scaleProgress)
                }
            }

            // Nothing happens without a listener. A drag with progress under 0.2 springs back
            // instead of dismissing.
            override fun onDragEnd(type: Int, x: Float, y: Float) {
                dismissListener?.let {
                    // Only a vertical drag (direction 1) can dismiss
                    if (type != 1) {
                        return
                    }
                    if (scaleProgress >= 0.2f) {
                        it.onDismiss()
                    } else {
                        // 回弹到原来的位置
                        val childCount = childCount
                        for (i in 0 until childCount) {
                            val childChild = getChildAt(i)
                            val lp = childChild.layoutParams as ViewGroup.MarginLayoutParams
                            // The spring-back runs only after a move has captured both the
                            // starting and the current geometry. A drag that ends before any image
                            // child was resized animates nothing.
                            if (initHeight > 0 && initWidth > 0 && currentHeight > 0 && currentWidth > 0) {
                                if (childChild is AppCompatImageView) {
                                    val widthAnimator =
                                        ValueAnimator.ofInt(currentWidth, initWidth)
                                    widthAnimator.interpolator = DecelerateInterpolator()
                                    widthAnimator.addUpdateListener(
                                        MarginAnimator(
                                            lp,
                                            childChild,
                                            0
                                        )
                                    )

                                    val heightAnimator =
                                        ValueAnimator.ofInt(currentHeight, initHeight)
                                    heightAnimator.interpolator = DecelerateInterpolator()
                                    heightAnimator.addUpdateListener(
                                        HeightAnimator(
                                            lp,
                                            childChild
                                        )
                                    )

                                    val marginLeftAnimator =
                                        ValueAnimator.ofInt(
                                            currentMarginLeft,
                                            initMarginLeft
                                        )
                                    marginLeftAnimator.interpolator = DecelerateInterpolator()
                                    marginLeftAnimator.addUpdateListener(
                                        AnimationUpdateListener(
                                            lp,
                                            childChild
                                        )
                                    )

                                    val marginTopAnimator =
                                        ValueAnimator.ofInt(currentMarginTop, initMarginTop)
                                    marginTopAnimator.interpolator = DecelerateInterpolator()
                                    marginTopAnimator.addUpdateListener(
                                        MarginAnimator(
                                            lp,
                                            childChild,
                                            1
                                        )
                                    )

                                    // Animates the reported progress from its current value down
                                    // to 0 alongside the geometry.
                                    val progressAnimator =
                                        ValueAnimator.ofFloat(scaleProgress, 0f)
                                    progressAnimator.interpolator = DecelerateInterpolator()
                                    progressAnimator.addUpdateListener(
                                        SwitchAnimatorListener(this@DismissFrameLayout)
                                    )

                                    val animatorSet = AnimatorSet()
                                    // All five animators share this 500 ms duration and run in
                                    // parallel. Each one decelerates from the current value back
                                    // to the captured one.
                                    animatorSet.duration = 500
                                    animatorSet.playTogether(
                                        widthAnimator,
                                        heightAnimator,
                                        marginLeftAnimator,
                                        marginTopAnimator,
                                        progressAnimator
                                    )
                                    animatorSet.addListener(
                                        DismissAnimatorListener(
                                            this@DismissFrameLayout
                                        )
                                    )
                                    animatorSet.start()
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Once a drag direction is decided, this returns true, so the layout takes the rest of the
     * gesture away from its children. Before the slop is passed, taps still reach the children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val tracker = dragHelper
        val action = ev.actionMasked
        val rawX = ev.rawX
        val rawY = ev.rawY
        when (action) {
            // The gesture is over, so it is never intercepted. The tracker is closed at the
            // recorded down point.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                tracker.endDrag(tracker.downX, tracker.downY)
                return false
            }
            // Raw screen coordinates are used, so moving the child views does not change the
            // measured distances.
            MotionEvent.ACTION_DOWN -> {
                tracker.lastX = rawX
                tracker.downX = rawX
                tracker.lastY = rawY
                tracker.downY = rawY
            }
            // Direction is decided only once per gesture, on whichever axis first passes the slop.
            // Equal distances on both axes decide nothing.
            MotionEvent.ACTION_MOVE -> if (!tracker.dragging) {
                val distanceX = abs(rawX - tracker.downX)
                val distanceY = abs(rawY - tracker.downY)
                val slop = tracker.touchSlop
                // Direction 4 is horizontal, 1 is vertical
                if (distanceX > slop && distanceX > distanceY) {
                    tracker.dragging = true
                    tracker.direction = 4
                } else if (distanceY > slop && distanceY > distanceX) {
                    tracker.dragging = true
                    tracker.direction = 1
                }
            }
        }
        return tracker.dragging
    }

    /**
     * Always returns true, so the layout keeps getting the rest of the gesture after claiming it.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val tracker = dragHelper
        val action = event.actionMasked
        val rawX = event.rawX
        val rawY = event.rawY
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                tracker.lastX = rawX
                tracker.downX = rawX
                tracker.lastY = rawY
                tracker.downY = rawY
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                tracker.endDrag(rawX, rawY)
            }
            // dx and dy are the step since the previous event, and lastX and lastY are moved
            // forward right away. Example: last 500 and now 512 give a step of 12.
            MotionEvent.ACTION_MOVE -> {
                val dx = rawX - tracker.lastX
                val dy = rawY - tracker.lastY
                tracker.lastX = rawX
                tracker.lastY = rawY
                if (tracker.dragging) {
                    if (tracker.direction == 4) {
                        tracker.listener.onDragStart(dx, dy)
                    } else if (tracker.direction == 1) {
                        // The third argument is the total drag from the down point. onDragMove
                        // uses it to decide shrinking and progress.
                        tracker.listener.onDragMove(dx, dy, rawY - tracker.downY)
                    }
                } else {
                    val distanceX = abs(rawX - tracker.downX)
                    val distanceY = abs(rawY - tracker.downY)
                    val slop = tracker.touchSlop
                    if (distanceX > slop && distanceX > distanceY) {
                        tracker.dragging = true
                        tracker.direction = 4
                    } else if (distanceY > slop && distanceY > distanceX) {
                        tracker.dragging = true
                        tracker.direction = 1
                    }
                }
            }
        }
        return true
    }

    companion object{
        const val INITIAL_STATE = 0
    }

    /**
     * The init fields are the image's size and margins before the drag. The current fields are its
     * latest values, and they feed the spring-back animation.
     */
    private var initHeight = 0
    private var initWidth = 0
    private var initMarginLeft = 0
    private var initMarginTop = 0
    private var currentHeight = 0
    private var currentWidth = 0
    private var currentMarginLeft = 0
    private var currentMarginTop = 0
    /**
     * The last progress sent to onDrag. The 0.2 dismiss test and the spring-back start value both
     * read it.
     */
    private var scaleProgress = 0f
    @JvmField
    var dismissListener: DismissListener? = null
    private var dismissEnabled = true

    fun setDismissListener(dismissListener: DismissListener?) {
        this.dismissListener = dismissListener
    }

    /**
     * canDismiss is asked on every vertical move, onDrag gets the progress on every move, and
     * onDismiss is called at most once per drag end.
     */
    interface DismissListener {
        fun onDrag(progress: Float)

        fun onDismiss()

        fun onCancel()

        fun canDismiss(): Boolean
    }
}
