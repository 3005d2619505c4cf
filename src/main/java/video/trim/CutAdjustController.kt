/*
 * Runs the cut step for the draft clip under the playhead. For an image, confirm disables the
 * controls and opens a DurationFragment with the clip length. For a video, confirm resets the
 * matching LSOLayer to its full source range, retimes that clip's effects from origin times and
 * opens a TrimFragment. collapseChecked then applies the trimmed range to the layer, retimes
 * effects from display times and seeks back after a delay. currentIndex, set in confirm, is shared
 * with collapseChecked and clipEffectsToRange.
 */
package video.trim

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.action.ActionList
import app.editor.duration.DurationFragment
import app.editor.ui3.VideoEditorViews
import app.editor2.sumDurationUpTo
import app.filters.ShaderFilter
import com.fenvaro.videoeditor.vo.Draft
import com.fenvaro.videoeditor.vo.DraftItem
import com.fenvaro.videoeditor.vo.Effect
import com.lansosdk.box.LSOEffect
import com.lansosdk.box.LSOLayer
import com.google.common.collect.ListMultimap
import editor2.EditAction
import effects.EffectApplier
import videoeditor.trimmer.videoeffects.glitch.R

/**
 * Layers are read by the same index as draft.items, so this list must stay aligned with the draft
 * clips.
 */
class CutAdjustController(activity: Activity, views: VideoEditorViews, private val mLSOLayerList: List<LSOLayer>) : EditAction(activity, views) {

    /**
     * Set by confirm; collapseChecked and clipEffectsToRange reuse it, so it must still match the
     * draft when they run.
     */
    internal var currentIndex = 0
    internal var currentItem: DraftItem? = null

    internal var effectPanel: ActionList? = null

    /**
     * Captured in confirm for video clips; collapseChecked falls back to it when the shifted
     * playhead would be negative.
     */
    private var lastPlayTimeUs = 0L

    internal var pending = false

    override fun getId() = R.id.tv_cut

    override fun confirm(activity: Activity, draft: Draft) {
        // An empty draft returns before super.confirm, so nothing opens.
        if (draft.items.isEmpty()) {
            return
        }
        super.confirm(activity, draft)
        val manager = (activity as FragmentActivity).supportFragmentManager
        val time = editor.editPlayer.currentPositionUs
        // The resulting index is used directly on draft.items and mLSOLayerList.
        currentIndex = editor.timeLineSeekBar.getPositionForTime(time)
        val item = draft.items[currentIndex]
        if (item.mimeType.startsWith("image/")) {
            setControlsEnabled(false)
            val transaction = manager.beginTransaction()
            val fragment = DurationFragment()
            fragment.arguments = Bundle().apply {
                // Image length is end minus start, e.g. 1_000_000 to 4_000_000 gives 3_000_000 µs.
                val duration = item.endPositionUs - item.startPositionUs
                putLong("total_duration", duration)
            }
            val tag = DurationFragment.TAG
            transaction.add(R.id.layout_adjust, fragment, tag)
            transaction.addToBackStack(tag)
            transaction.commit()
        } else {
            lastPlayTimeUs = editor.editPlayer.currentTimeUs
            // Passed on as prev_total_duration and added to LSOEffect start times, which places
            // them on the composition timeline.
            val totalDuration = draft.items.sumDurationUpTo(currentIndex)
            val layer = mLSOLayerList[currentIndex]
            // The layer is re-cut only when its range differs from the source range, so trimming
            // starts from the whole source clip.
            if (layer.cutStartTimeUs != item.originStartPositionUs ||
                    layer.cutEndTimeUs != item.originEndPositionUs) {

                layer.setCutDurationUs(item.originStartPositionUs, item.originEndPositionUs)
                val effectApplier = effectPanel?.getAction(R.id.tv_effect) as EffectApplier?
                val map = effectApplier?.appliedItems
                // i walks map[item] in step with item.effectList, which assumes one applied entry
                // per effect in the same order.
                var i = 0
                for (e in item.effectList) {
                    val effect = e as Effect
                    if (map != null) {
                        val appliedEffect = (map[item] as List<Any>)[i++]
                        if (appliedEffect is LSOEffect) {
                            // LSOEffect start is composition-based, so preceding clips are added:
                            // origin start 2_000_000 with 5_000_000 before gives 7_000_000;
                            // ShaderFilter takes a layer-relative range with no offset.
                            appliedEffect.setStartTimeOfComp(effect.originStartTimeUs + totalDuration)
                            appliedEffect.setDisplayDurationUs(effect.originEndTimeUs - effect.originStartTimeUs)
                        } else if (appliedEffect is ShaderFilter) {
                            val startTimeUs = effect.originStartTimeUs
                            appliedEffect.setTimeRangeFromLayer(startTimeUs, effect.originEndTimeUs - startTimeUs)
                        }
                    }
                }
            }
            val transaction = manager.beginTransaction()
            val path = item.path
            val startTimeUs = item.startPositionUs
            val endTimeUs = item.endPositionUs
            val originStartTimeUs = item.originStartPositionUs
            val originEndTimeUs = item.originEndPositionUs
            val trimFragment = TrimFragment()
            trimFragment.arguments = Bundle().apply {
                putString("data_source_path", path)
                putLong("start_time", startTimeUs)
                putLong("end_time", endTimeUs)
                putLong("source_start_time", originStartTimeUs)
                putLong("source_end_time", originEndTimeUs)
                putLong("prev_total_duration", totalDuration)
                // Holds the position read before the layer was re-cut to its source range.
                putLong("current_play_time", time)
            }
            val tag = TrimFragment.TAG
            transaction.add(R.id.layout_adjust, trimFragment, tag)
            transaction.addToBackStack(tag)
            transaction.commit()
        }
    }

    /**
     * Re-enables controls without changing the layer's cut.
     */
    override fun collapse(draft: Draft) {
        super.collapse(draft)
        setControlsEnabled(true)
    }

    override fun collapseChecked(draft: Draft) {
        super.collapseChecked(draft)
        // Bounds check keeps a stale currentIndex from indexing past the layer list.
        if (currentIndex >= 0 && currentIndex < mLSOLayerList.size) {
            val layer = mLSOLayerList[currentIndex]
            val item = draft.items[currentIndex]
            // Effects and playhead are only adjusted when the trimmed range differs from the
            // layer's current cut.
            if (layer.cutStartTimeUs != item.startPositionUs ||
                    layer.cutEndTimeUs != item.endPositionUs) {
                val time = editor.editPlayer.currentPositionUs
                val offsetUs = item.startPositionUs - item.originStartPositionUs
                // offset = start minus source start, e.g. start 3_000_000 and source 1_000_000
                // give 2_000_000; a time of 4_000_000 recovers to 2_000_000, while 1_500_000 would
                // go negative and uses lastPlayTimeUs.
                val recoverTimeUs =
                        if (time - offsetUs < 0) {
                            val lastPlayTimeUs = lastPlayTimeUs
                            lastPlayTimeUs
                        } else {
                            time - offsetUs
                        }
                layer.setCutDurationUs(item.startPositionUs, item.endPositionUs)
                // 重新计算duration
                val newTotalDuration = draft.items.sumDurationUpTo(currentIndex)

                // 更新Effect和Filter时间
                val effectApplier = effectPanel?.getAction(R.id.tv_effect) as EffectApplier?
                val map = effectApplier?.appliedItems
                var i = 0
                for (e in item.effectList) {
                    val effectItem = e as Effect
                    if (map != null) {
                        val value = (map[item] as List<Any>)[i++]
                        if (value is LSOEffect) {
                            val effect = value
                            // Uses display times, which describe the effect inside the trimmed
                            // clip rather than the source.
                            effect.setStartTimeOfComp(effectItem.displayStartTimeUs + newTotalDuration)
                            effect.setDisplayDurationUs(effectItem.displayEndTimeUs - effectItem.displayStartTimeUs)
                        } else if (value is ShaderFilter) {
                            val filter = value
                            val displayStartTimeUs = effectItem.displayStartTimeUs
                            filter.setTimeRangeFromLayer(displayStartTimeUs, effectItem.displayEndTimeUs - displayStartTimeUs)
                        }
                    }
                }
                val finalRecoverTimeUs = recoverTimeUs
                // The seek is posted 150 ms later on the main thread instead of running right
                // after setCutDurationUs.
                Handler(Looper.getMainLooper())
                        .postDelayed({ seekTo(finalRecoverTimeUs) }, 150)
            }
        }
        // Runs whether or not the range changed, ending the disabled state set for images in
        // confirm.
        setControlsEnabled(true)
    }

    /** Moves the player and the timeline to the time. */
    private fun seekTo(timeUs: Long) {
        editor.editPlayer.seekToTimeUs(timeUs)
        editor.timeLineSeekBar.scrollToTime(timeUs, false)
    }

    /**
     * When false, redo is hidden and disabled and the player stops taking clicks.
     */
    fun setControlsEnabled(enabled: Boolean) {
        val editor = editor
        editor.redoButton.visibility = if (enabled) View.VISIBLE else View.INVISIBLE
        editor.redoButton.isEnabled = enabled
        editor.editPlayer.isClickable = enabled
    }

    /**
     * Fits the clip's effects to the source range [srcStartTimeUs, srcEndTimeUs): overlapping ones
     * get new display times pushed to their applied objects, and the rest are taken off the layer,
     * effectList and applied. It does nothing if the clip has no effects or applied is null, and
     * it uses the layer at currentIndex.
     */
    fun clipEffectsToRange(item: DraftItem,
                           applied: ListMultimap<DraftItem, Any>?,
                           newTotalDuration: Long,
                           srcStartTimeUs: Long,
                           srcEndTimeUs: Long) {
        val effectList = item.effectList
        if (effectList.isEmpty() || applied == null) {
            return
        }
        var i = 0
        val iterator = effectList.iterator()
        val effectToRemove = ArrayList<Any>()
        while (iterator.hasNext()) {
            val effect = iterator.next()
            // 过滤不需要的Effect
            if (srcStartTimeUs < effect.originEndTimeUs && srcEndTimeUs > effect.originStartTimeUs) {
                // 找到对应的LSOEffect
                val appliedEffects = applied[item]
                // 调整Effect时间值
                // 显示时长的起始时间
                if (srcStartTimeUs < effect.originStartTimeUs) {
                    // Effect starts inside the range: range start 2_000_000 and effect 3_000_000
                    // to 5_000_000 give display 1_000_000 to 3_000_000.
                    effect.displayStartTimeUs = effect.originStartTimeUs - srcStartTimeUs
                    effect.displayEndTimeUs = effect.displayStartTimeUs + effect.originEndTimeUs - effect.originStartTimeUs
                } else {
                    // Effect began before the range, so it is shown from 0 until its source end
                    // minus the range start.
                    effect.displayStartTimeUs = 0
                    effect.displayEndTimeUs = effect.originEndTimeUs - srcStartTimeUs
                }
                // 显示时长的结束时间
                if (srcEndTimeUs <= effect.originEndTimeUs) {
                    effect.displayEndTimeUs = srcEndTimeUs - srcStartTimeUs
                }
                if (appliedEffects != null) {
                    // i advances for every effect, including dropped ones, and removals from
                    // applied[item] wait until after the loop, so index i still matches this
                    // effect.
                    val appliedEffect = (appliedEffects as List<*>)[i]
                    // 设置LSOEffect可见时间范围
                    val displayStartTimeUs = effect.displayStartTimeUs
                    if (appliedEffect is LSOEffect) {
                        appliedEffect.setStartTimeOfComp(displayStartTimeUs + newTotalDuration)
                        appliedEffect.setDisplayDurationUs(effect.displayEndTimeUs - displayStartTimeUs)
                    } else if (appliedEffect is ShaderFilter) {
                        appliedEffect.setTimeRangeFromLayer(displayStartTimeUs, effect.displayEndTimeUs - displayStartTimeUs)
                    }
                }
            } else {
                // With no overlap, the effect is detached from the layer and removed from
                // effectList through the iterator.
                val appliedEffects = applied[item]
                // 中间裁剪的需要删除的Effect
                if (appliedEffects != null) {
                    val appliedEffect = (appliedEffects as List<*>)[i]
                    if (appliedEffect is LSOEffect) {
                        applied.remove(this, appliedEffect)
                        effectToRemove.add(appliedEffect)
                        mLSOLayerList[currentIndex].removeEffect(appliedEffect)
                        iterator.remove()
                    } else if (appliedEffect is ShaderFilter) {
                        applied.remove(this, appliedEffect)
                        effectToRemove.add(appliedEffect)
                        mLSOLayerList[currentIndex].removeFilter(appliedEffect)
                        iterator.remove()
                    }
                }
            }
            i++
        }
        if (effectToRemove.isNotEmpty()) {
            for (removed in effectToRemove) {
                // These deferred removals from the clip's applied list happen only after the loop.
                applied[item]!!.remove(removed)
            }
        }
    }

}
