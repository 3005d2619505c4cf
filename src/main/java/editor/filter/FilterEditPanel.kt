/*
 * Snapshots the filter type of each draft item, opens the filter picker fragment over the editor,
 * and can later put those snapshot types back. confirm must run before collapseChecked, because
 * collapseChecked reads the per-index backup that confirm fills. Draft items, backups, recorded
 * filters and layers are all matched by the same list index.
 */
package editor.filter

import android.app.Activity
import android.util.SparseArray
import android.util.SparseIntArray
import androidx.fragment.app.FragmentActivity
import app.editor.ui3.VideoEditorViews
import app.filters.ShaderFilter
import effects.LSOProcessorUtil
import com.fenvaro.videoeditor.vo.Draft
import com.lansosdk.box.LSOLayer
import editor2.EditAction
import videoeditor.trimmer.videoeffects.glitch.R

class FilterEditPanel(
    activity: Activity,
    editor: VideoEditorViews,
    mLSOLayerList: List<LSOLayer>
) : EditAction(activity, editor) {
    val mLSOLayerList: List<LSOLayer> = mLSOLayerList

    private val mBackupFilterTypes = SparseIntArray()

    val mAddedFilters = SparseArray<ShaderFilter>()

    override fun confirm(activity: Activity, draft: Draft) {
        super.confirm(activity, draft)
        val fm = (activity as FragmentActivity).supportFragmentManager
        val editPlayer = editor.editPlayer
        val filterProgress = editor.timeLineSeekBar
        val current = filterProgress.getPositionForTime(editPlayer.getCurrentPositionUs())
        // Cleared first so types from an earlier run do not linger for indices the draft no longer
        // has.
        mBackupFilterTypes.clear()
        draft.items.forEachIndexed { index, item ->
            mBackupFilterTypes.put(index, item.filterType)
        }
        // The timeline position for the player's current time is passed as the fragment's starting
        // index.
        val fragment = FilterFragment.newInstance(
            draft.items,
            current,
        )
        // The fragment is added into R.id.layout_adjust and pushed on the back stack under its
        // tag.
        fm.beginTransaction()
            .add(R.id.layout_adjust, fragment, FilterFragment.FRAGMENT_TAG)
            .addToBackStack(FilterFragment.FRAGMENT_TAG)
            .commit()
    }

    override fun collapseChecked(draft: Draft) {
        super.collapseChecked(draft)
        val size = mBackupFilterTypes.size()
        if (size > 0) {
            for (i in 0 until size) {
                val key = mBackupFilterTypes.keyAt(i)
                val filterType = mBackupFilterTypes.valueAt(i)
                // Backup keys past the draft's end are skipped. With backups for 0 and 1 and one
                // draft item, only item 0 is restored.
                if (key < draft.items.size) {
                    // 更新Draft里的filterType
                    val draftItem = draft.items[key]
                    draftItem.filterType = filterType
                }
                // A layer is rebuilt only if a filter was recorded for this index. The new filter
                // replaces the record, so a later restore removes that instance.
                mAddedFilters[key]?.let {
                    if (key < mLSOLayerList.size) {
                        // 移除过去的LSOLayer里的ShaderFilter
                        val layer = mLSOLayerList[key]
                        layer.removeFilter(it)

                        val add = LSOProcessorUtil.create(activity, filterType)
                        layer.addFilter(add)
                        mAddedFilters.put(key, add)
                    }
                }
            }
        }
    }

    override fun getId(): Int {
        return R.id.tv_filter
    }
}
