/*
 * Drives the clip adapter inside a real horizontal RecyclerView so its rows are bound, then checks
 * each row's time label and remove mark. The label shows end minus start: 7,000,000 − 2,000,000 µs
 * is 5 s, shown as 00:05, and 65,000,000 µs shows as 01:05. Two remove taps in a row must drop one
 * clip, call the listener once and leave a count of one.
 */
package app.draft

import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.videoeditor.vo.DraftItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import videoeditor.trimmer.videoeffects.glitch.R

/** The cut-and-join list shows each clip's kept length, and a tap on its remove mark drops it once. */
@RunWith(RobolectricTestRunner::class)
class DraftAdapterTest {

    @Test
    fun removeMarkDropsTheClipAndIgnoresASecondQuickTap() {
        // Rows are inflated against AppTheme through this wrapper.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val adapter = DraftAdapter(context)
        adapter.mClipList.add(DraftItem("/clips/a.mp4", "video/*", 2_000_000L, 7_000_000L))
        adapter.mClipList.add(DraftItem("/clips/b.mp4", "video/*", 0L, 65_000_000L))
        val removed = ArrayList<Int>()
        adapter.listener = object : DraftAdapter.OnItemRemovedListener {
            override fun onItemRemoved(position: Int) {
                removed.add(position)
            }
        }
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        list.adapter = adapter
        // Measuring and laying out at 1080×200 makes the list create and bind holders, so both
        // rows can be found by position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 200)

        fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView
        assertEquals("00:05", row(0).findViewById<AppCompatTextView>(R.id.tv_time)!!.text.toString())
        assertEquals("01:05", row(1).findViewById<AppCompatTextView>(R.id.tv_time)!!.text.toString())

        // The second row is fetched before the first is removed, because removal shifts positions
        // and position 1 would no longer exist.
        val second = row(1)
        row(0).findViewById<View>(R.id.iv_remove)!!.performClick()
        // A tap within 250 ms of the last one is ignored.
        second.findViewById<View>(R.id.iv_remove)!!.performClick()

        assertEquals(listOf("/clips/b.mp4"), adapter.mClipList.map { it.path })
        assertEquals(1, adapter.getSelectedCount())
        assertEquals(1, removed.size)
    }
}
