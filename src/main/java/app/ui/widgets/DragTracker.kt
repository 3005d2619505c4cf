package app.ui.widgets

import android.content.Context
import android.view.ViewConfiguration

class DragTracker(
    context: Context,
    val listener: DragListener
) {
    var direction = 0
    /**
     * Scaled to the screen density by ViewConfiguration.
     */
    val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop

    var downX = 0f
    var downY = 0f
    var lastX = 0f
    var lastY = 0f

    var dragging = false
    /**
     * The deltas are measured from the down point and are reported only when a drag was active.
     * dragging is always cleared.
     */
    fun endDrag(currentX: Float, currentY: Float) {
        if (dragging) {
            listener.onDragEnd(direction, currentX - downX, currentY - downY)
        }
        dragging = false
    }

    interface DragListener {
        /**
         * 拖动开始
         */
        fun onDragStart(downX: Float, downY: Float)

        /**
         * 拖动中
         */
        fun onDragMove(currentX: Float, currentY: Float, delta: Float)

        /**
         * 拖动结束
         *
         * @param index 下标
         * @param deltaX x轴偏移量
         * @param deltaY y轴偏移量
         */
        fun onDragEnd(index: Int, deltaX: Float, deltaY: Float)
    }
}
