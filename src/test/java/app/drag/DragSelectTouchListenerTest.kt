/*
 * Lays out ten 100-pixel rows in a 1000-pixel list, starts a drag at row 2 and sends one move at y
 * 450. The listener reports its choices through the SelectionListener callbacks, which here keep a
 * sorted set, so the set shows exactly which rows were turned on.
 */
package app.drag

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Drag selection over a list: a started drag claims the touches and selects the rows the finger passes. */
@RunWith(RobolectricTestRunner::class)
class DragSelectTouchListenerTest {

    @Test
    fun aStartedDragSelectsFromTheAnchorToTheFinger() {
        val context = RuntimeEnvironment.getApplication()
        val selected = sortedSetOf<Int>()
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(context).apply {
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100)
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 10
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        // The list must be laid out so the listener can find the row under the touch point.
        list.layout(0, 0, 500, 1000)
        val listener = DragSelectTouchListener(context, object : SelectionListener {
            override fun isSelectable(position: Int) = true
            override fun setSelected(index: Int, on: Boolean) {
                if (on) selected.add(index) else selected.remove(index)
            }
            override fun isSelected(index: Int) = index in selected
        })

        // Starting at row 2 makes it the anchor of the range.
        listener.startDragSelection(2)
        val now = SystemClock.uptimeMillis()
        // Each row is 100 px tall, so y 450 lies in row 4, which spans 400 to 499.
        val move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 250f, 450f, 0)
        // Interception returns true once a drag is active; the test then hands the same move to
        // onTouchEvent itself.
        assertTrue(listener.onInterceptTouchEvent(list, move))
        listener.onTouchEvent(list, move)
        // Rows 2 to 4 inclusive: the anchor, the row between, and the row under the finger.
        assertEquals(sortedSetOf(2, 3, 4), selected)
    }
}
