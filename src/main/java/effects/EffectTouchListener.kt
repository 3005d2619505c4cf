/*
 * Turns touches on a RecyclerView into item clicks, long presses and long-press releases, reported
 * to OnEffectItemListener by adapter position. A GestureDetector sees every intercepted event.
 * recyclerView is stored on ACTION_DOWN so the detector's callbacks can find the child under the
 * finger, and it is cleared when a gesture finishes. After a long press, longPressed makes the
 * listener claim the rest of the stream so onTouchEvent can report the release.
 */
package effects

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EffectTouchListener(
    context: Context, val listener: OnEffectItemListener
) : RecyclerView.OnItemTouchListener {
    val gestureDetector: GestureDetector
    var recyclerView: RecyclerView? = null
    var pressedView: View? = null
    /**
     * While true, onInterceptTouchEvent returns true, so RecyclerView sends the remaining events
     * to onTouchEvent.
     */
    var longPressed: Boolean = false

    init {
        this.gestureDetector =
            GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onLongPress(e: MotionEvent) {
                    super.onLongPress(e)
                    // Does nothing unless ACTION_DOWN has already stored the RecyclerView.
                    recyclerView?.run {
                        val childViewUnder = this.findChildViewUnder(e.x, e.y)
                        if (childViewUnder != null) {
                            longPressed = true
                            pressedView = childViewUnder
                            listener.onItemLongPress(this.getChildAdapterPosition(childViewUnder))
                        }
                    }
                }

                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    recyclerView?.run {
                        val childViewUnder = this.findChildViewUnder(e.x, e.y)
                        if (childViewUnder != null) {
                            listener.onItemClick(this.getChildAdapterPosition(childViewUnder))
                            recyclerView = null
                            return true
                        }
                    }
                    return super.onSingleTapUp(e)
                }
            })
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when {
            // The detector runs first; the DOWN and UP branches only run when it did not consume
            // the event.
            gestureDetector.onTouchEvent(e) -> {
                recyclerView = rv
                return true
            }
            e.action == MotionEvent.ACTION_DOWN -> {
                recyclerView = rv
            }
            e.action == MotionEvent.ACTION_UP -> {
                pressedView?.run {
                    listener.onItemTouchEnd(rv.getChildAdapterPosition(this))
                    pressedView = null
                }
                recyclerView = null
                longPressed = false
            }
        }
        // This is true only after a long press, so taps and scrolls otherwise pass through to the
        // list.
        return longPressed
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        // Ends a long press on release or cancel: it reports the pressed item's position and
        // resets state for the next gesture.
        if ((e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_POINTER_UP
                || e.action == MotionEvent.ACTION_CANCEL)
            && longPressed
        ) {
            pressedView?.run {
                listener.onItemTouchEnd(rv.getChildAdapterPosition(this))
                pressedView = null
            }
            recyclerView = null
            longPressed = false
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
