/*
 * Drives the effect editing step: confirm opens EffectEditFragment, and collapseChecked applies
 * the resulting changes to the playback layers. confirm clears both maps of pending changes and
 * reads the player position. It finds that position's timeline index and passes the draft items,
 * that index and the duration summed up to it in the fragment's arguments. collapseChecked walks
 * the draft items in order and uses each item's position as the index into layers. For each item
 * it first detaches the effects listed in effectFilterMap, then attaches those in
 * newEffectFilterMap. appliedItems records the LSOEffect or ShaderFilter objects attached for each
 * draft item.
 */
package effects

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.editor.ui3.VideoEditorViews
import app.editor2.sumDurationUpTo
import app.filters.ShaderFilter
import com.fenvaro.videoeditor.vo.Draft
import com.fenvaro.videoeditor.vo.DraftItem
import com.fenvaro.videoeditor.vo.Effect
import com.lansosdk.box.LSOEffect
import com.lansosdk.box.LSOLayer
import editor2.EditAction
import java.util.ArrayList
import com.google.common.collect.ArrayListMultimap
import com.google.common.collect.ListMultimap
import videoeditor.trimmer.videoeffects.glitch.R

class EffectApplier(
    activity: Activity, views: VideoEditorViews, mLSOLayerList: List<LSOLayer>
) : EditAction(activity, views) {
    /**
     * collapseChecked pairs layers[compIndex] with the draft item at the same position, so a list
     * shorter than draft.items fails on the index.
     */
    val layers: List<LSOLayer> = mLSOLayerList
    /**
     * Engine objects attached per draft item, either LSOEffect or ShaderFilter; collapseChecked
     * removes them through the same object reference that effectFilterMap holds.
     */
    val appliedItems: ListMultimap<DraftItem, Any> = ArrayListMultimap.create()
    /**
     * Effects to take off in collapseChecked, each paired with the engine object attached for it.
     * The second element is cast to LSOEffect when isExtendedType is true and to ShaderFilter
     * otherwise.
     */
    val effectFilterMap: ListMultimap<DraftItem, Pair<Effect, Any>> = ArrayListMultimap.create()
    /**
     * Pending additions, applied to layers only in collapseChecked (close).
     */
    val newEffectFilterMap: ListMultimap<DraftItem, Effect> = ArrayListMultimap.create()
    override fun getId() = R.id.tv_effect
    override fun confirm(activity: Activity, draft: Draft) {
        super.confirm(activity, draft)
        // Both maps are cleared before the fragment opens, so collapseChecked only sees entries
        // added during this session.
        effectFilterMap.clear()
        newEffectFilterMap.clear()
        val supportFragmentManager = (activity as FragmentActivity).supportFragmentManager
        val currentDuration = editor.editPlayer.getCurrentPositionUs()
        // Maps the playback position to a timeline item index, which the fragment receives as
        // current_index.
        val currentIndex = editor.timeLineSeekBar.getPositionForTime(currentDuration)
        val draftItems = draft.items
        val fragment: Fragment = EffectEditFragment()
        val bundle = Bundle()
        bundle.putParcelableArrayList("draft_item_list", ArrayList(draftItems))
        bundle.putInt("current_index", currentIndex)
        bundle.putLong("prev_total_duration", draftItems.sumDurationUpTo(currentIndex))
        fragment.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        // The fragment is added over layout_adjust and put on the back stack under the same tag,
        // so a back press pops it.
        transaction.add(R.id.layout_adjust, fragment, EffectEditFragment.TAG)
        transaction.addToBackStack(EffectEditFragment.TAG)
        transaction.commit()
    }
    override fun collapseChecked(draft: Draft) {
        super.collapseChecked(draft)
        // Advanced once at the end of each item's iteration, so it always equals the item's
        // position in draft.items.
        var compIndex = 0
        // For each item, removals run before additions, so an effect listed in both maps ends up
        // attached once and present once in effectList.
        draft.items.forEach { draftItem ->
            effectFilterMap[draftItem].toList().forEach { effect ->
                if (effect.first.isExtendedType()) {
                    // Extended types were attached with addEffectAtCompTimeUs, so they are
                    // detached with removeEffect; other types are detached with removeFilter.
                    val ezFilter = effect.second as LSOEffect
                    appliedItems[draftItem].remove(ezFilter)
                    layers[compIndex].removeEffect(ezFilter)
                    draftItem.effectList.remove(effect.first)
                } else {
                    val ezFilter = (effect.second as ShaderFilter)
                    appliedItems[draftItem].remove(ezFilter)
                    layers[compIndex].removeFilter(ezFilter)
                    draftItem.effectList.remove(effect.first)
                }
            }
            newEffectFilterMap[draftItem].toList().forEach { newEffect ->
                newEffect.run {
                    val ezFilter =
                        if (this.isExtendedType()) {
                            // Extended effects are placed in composition time: the item-relative
                            // start plus sumDurationUpTo(compIndex). For example, a start of
                            // 1,000,000 with a sum of 5,000,000 is placed at 6,000,000 and then
                            // given end minus start as its duration.
                            val addEffectAtCompTimeUs =
                                layers[compIndex].addEffectAtCompTimeUs(
                                    LSOProcessorUtil.getEffectPath(
                                        activity,
                                        this.effectType
                                    ),
                                    this.displayStartTimeUs + draft.items.sumDurationUpTo(
                                        compIndex
                                    )
                                )
                            addEffectAtCompTimeUs.setDisplayDurationUs(
                                this.displayEndTimeUs - this.displayStartTimeUs
                            )
                            appliedItems.put(draftItem, addEffectAtCompTimeUs)
                            addEffectAtCompTimeUs
                        } else {
                            val shaderFilter = LSOProcessorUtil.createFilter(this.effectType)
                            // Unlike the extended branch, the filter's range keeps the
                            // item-relative start unshifted; its second argument is the length,
                            // end minus start.
                            shaderFilter.setTimeRangeFromLayer(
                                this.displayStartTimeUs,
                                this.displayEndTimeUs - this.displayStartTimeUs
                            )
                            layers[compIndex].addFilter(shaderFilter)
                            appliedItems.put(draftItem, shaderFilter)
                            shaderFilter
                        }
                    // The effect joins the draft item's effectList only after it has been attached
                    // to the layer.
                    draftItem.effectList.add(this)
                }
            }
            compIndex++
        }
    }
}
