/*
 * Hosts the video editing screen. It loads the chosen media into the player, keeps the draft's
 * items in step with the player's layers, and routes each editing panel's callbacks to the
 * matching change on the draft and on the player. Panels are looked up from actionFactory by view
 * id, and most callbacks do nothing when that lookup returns null. draft.items and layers are kept
 * index-aligned, so item i is the clip shown by layer i, and trims, splits, filters, backgrounds
 * and effects all address both lists by the same index. Timeline drags, the play toggle and
 * lifecycle events drive playback through setPlaybackState, and onDestroy cancels pending loads,
 * releases layers and clears the player's listeners.
 */
package com.fenvaro.videoeditor.ui.editor

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.SparseIntArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.fenvaro.photos.imageprocs.crop.CropRatio
import com.fenvaro.videoeditor.vo.Audio
import com.fenvaro.videoeditor.vo.Draft
import com.fenvaro.videoeditor.vo.DraftItem
import com.fenvaro.videoeditor.vo.Effect
import com.fenvaro.videoeditor.vo.LayerItem
import com.fenvaro.videoeditor.vo.StickerLayerItem
import com.fenvaro.videoeditor.vo.TextLayerItem
import com.fenvaro.videoeditor.vo.Theme
import com.fenvaro.videoeditor.widget.ButtonProvider
import com.fenvaro.videoeditor.widget.view.timeline.TimeLineSeekBar
import com.google.android.gms.ads.AdView
import app.filters.ShaderFilter
import com.lansosdk.box.LSOEffect
import com.lansosdk.box.LSOLayer
import com.lansosdk.box.OnAddAssetProgressListener
import com.lansosdk.box.OnLanSongSDKDurationChangedListener
import com.lansosdk.box.OnLanSongSDKExportCompletedListener
import com.lansosdk.box.OnLanSongSDKExportProgressListener
import com.lansosdk.box.OnLanSongSDKPlayCompletedListener
import com.lansosdk.box.OnLanSongSDKPlayProgressListener

import app.action.ActionList
import com.google.android.gms.ads.LoadAdError
import net.fenvaro.android.xmlparser.ads.AdShownCallback
import solnelor.AudioEditFragment
import solnelor.AudioPickerFragment
import solnelor.AudioTrackFragment
import solnelor.MusicAction
import app.editor.background.BackgroundAdjustPanel
import app.editor.callbacks.FragmentCallback
import ui.canvas.LayerScalePanel
import app.gallery.dialog.DateFormatHelper
import app.gallery.dialog.LayoutChangeListener
import video.trim.CutAdjustController
import databinding.ActivityVideoEditBinding
import app.detail.DelayedVideoAction
import app.dialog.CustomDialogFragment
import app.dialog.ViewOption
import editor2.AddSourceAction
import editor2.AddSourceProcessor
import editor2.DialogCancelListener
import editor2.EditAction
import editor2.EditActivityObserver
import editor2.EditorCallbacks
import editor2.EditorListener
import effects.EffectApplier
import effects.LSOProcessorUtil
import app.filter.OnceValue
import editor.filter.FilterEditPanel
import app.editor2.setDrawable
import app.editor2.applyTextLayerItem
import app.editor2.copyTextLayerItem
import app.editor2.sumDurationUpTo
import app.editor2.updateLayerVisibility
import app.sticker2.StickerLayer
import app.sticker2.BitmapStickerLayer
import app.sticker2.TextLayer
import app.media.TrimItem
import app.db.DispatchRunnable
import net.fenvaro.android.xmlparser.ads.AdsHelper
import app.editor.track.BaseEditorPanel
import app.editor.track.TrackFragment
import app.editor.sticker.StickerAction
import app.editor.text.TextEditorFragment
import app.editor.text.TextLayerHandler
import editor.theme.ThemeEditorPresenter
import timeline.ThumbnailSegment
import app.editor4.EditorStateViewModel
import app.editor4.EditorViewModelFactory
import app.editor4.ThemeViewModel
import app.editor4.ThemeViewModelFactory
import app.volume.VolumeEditor

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import java.util.Locale

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import videoeditor.trimmer.videoeffects.glitch.R

/**
 * Implements the click, timeline and editor callback interfaces itself, so panels and views report
 * back through this one object. binding, shareViewModel and loadingDialog are assigned in
 * onCreate. Any callback that reads a lateinit field such as draft or actionFactory before it is
 * assigned throws, as Kotlin does for uninitialised lateinit properties.
 */
class VideoEditActivity : AppCompatActivity(),
    View.OnClickListener,
    TimeLineSeekBar.OnTimeLineProgressChangeListener,
    EditorCallbacks,
    FragmentCallback {
    /**
     * Theme taken from the intent. When it is set, addAssetListener applies it once the initial
     * layers arrive.
     */
    var theme: Theme? = null
    var adView: AdView? = null
    /**
     * Set by a user seek that lands within 10 ms of the end, so the next play tap restarts from
     * zero.
     */
    var isProgressAtEnd = false
    /**
     * Job of the latest add-source load. onDestroy cancels it if it is still active.
     */
    var loadJob: Job? = null
    lateinit var binding: ActivityVideoEditBinding
    lateinit var shareViewModel: EditorStateViewModel
    lateinit var actionFactory: ActionList
    lateinit var draft: Draft
    lateinit var loadingDialog: AlertDialog

    /**
     * Formats elapsed playback time. The UTC zone keeps a position such as 75 s from being shifted
     * by the local offset, so it reads 00:01:15.
     */
    val dateFormat by lazy { SimpleDateFormat("HH:mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") } }
    /**
     * Reused on every timeline update instead of creating a calendar each time.
     */
    val calendar: Calendar = Calendar.getInstance()
    /**
     * Player layers in the same order as draft.items. addAssetListener appends to it,
     * cutAddListener inserts at positions, and onDestroy releases every entry.
     */
    val layers: MutableList<LSOLayer> = ArrayList()
    val pendingLayers: MutableList<LSOLayer> = ArrayList()
    /**
     * Paths of files that onDestroy deletes if they still exist.
     */
    val tempFileList: MutableList<String> = ArrayList()

    /**
     * Own scope on the main dispatcher for add-source work, separate from lifecycleScope and
     * cancelled explicitly in onDestroy.
     */
    var addSourceScope: CoroutineScope = object : CoroutineScope {
        override val coroutineContext: CoroutineContext = Job() + Dispatchers.Main
    }

    /**
     * Receives the initial batch of layers. On a failed add it returns at once, and the loading
     * dialog stays up.
     */
    val addAssetListener = object : OnAddAssetProgressListener {
        override fun onAddAssetCompleted(list: List<LSOLayer>, success: Boolean) {
            if (!success) return
            if (loadingDialog.isShowing) loadingDialog.dismiss()

            // Layer i belongs to draft item i. Its scaled view size becomes the item's crop limit,
            // and the item's background colour is applied to it. Layers beyond the draft's item
            // count are still appended, but without that setup.
            list.forEachIndexed { index, layer ->
                if (index >= 0 && index < draft.items.size) {
                    val item = draft.items[index]
                    item.cropMaxWidth = layer.scaleSizeInView.width
                    item.cropMaxHeight = layer.scaleSizeInView.height
                    layer.setBackGroundColor(item.backgroundColor)
                }
                layers.add(layer)
            }

            // Copied to a local so the null check holds. The theme is applied via post, so it runs
            // on a later main-thread pass after this callback returns, and only when the theme
            // panel exists.
            val theme = theme
            if (theme != null) {
                val action = actionFactory.getAction(R.id.tv_theme)
                if (action != null) {
                    binding.editPlayer.post { onThemeSelected(theme) }
                }
            }
        }

        override fun onAddAssetProgress(p0: Int, p1: Int, p2: Int) {
        }
    }
    /**
     * One EditorListener type serves several player listener interfaces. Each instance is created
     * with this activity and its own number.
     */
    val playProgressListener: OnLanSongSDKPlayProgressListener = EditorListener(this, 1)
    val playCompletedListener: OnLanSongSDKPlayCompletedListener = EditorListener(this, 2)
    /**
     * Handles layers added after the initial load, for two panels: a pending split from the cut
     * panel and new media from the add-source panel. Nothing happens unless the add succeeded with
     * a non-null list.
     */
    val cutAddListener = object : OnAddAssetProgressListener {
        override fun onAddAssetCompleted(list: List<LSOLayer>?, success: Boolean) {
            if (success && list != null) {
                val cutAction = actionFactory.getAction(R.id.tv_cut)
                if (cutAction != null) {
                    val cut = cutAction as CutAdjustController
                    val draft = draft
                    val layers = layers
                    // currentItem is the second half prepared by onTrimChanged's split case. The
                    // first new layer is cut to that half's source range. Then the item and the
                    // layers are inserted right after the split clip, so both lists stay aligned.
                    // For example, splitting clip 2 inserts at index 3 and shifts the later clips
                    // up by one.
                    val pendingSplit = cut.currentItem
                    if (pendingSplit != null) {
                        cut.pending = false
                        list[0].setCutDurationUs(pendingSplit.startPositionUs, pendingSplit.endPositionUs)
                        draft.items.add(cut.currentIndex + 1, pendingSplit)
                        layers.addAll(cut.currentIndex + 1, list)
                        cut.currentItem = null
                        // The player returns to time zero after the insert, as onTrimChanged also
                        // does after its own changes.
                        cut.editor.editPlayer.seekToTimeUs(0L)
                    }
                }

                val addAction = actionFactory.getAction(R.id.iv_add)
                if (addAction != null) {
                    if (loadingDialog.isShowing) loadingDialog.dismiss()
                    val addSource = addAction as AddSourceAction
                    val layers = layers
                    // A selectedIndex of -1 means no insertion point is pending. It is reset to -1
                    // after use, so a later batch is not inserted again at the same place.
                    if (addSource.selectedIndex > -1) {
                        layers.addAll(addSource.selectedIndex, list)
                        addSource.selectedIndex = -1
                    }
                }
            }
        }

        override fun onAddAssetProgress(p0: Int, p1: Int, p2: Int) {
        }
    }
    val durationChangedListener: OnLanSongSDKDurationChangedListener = EditorListener(this, 3)
    val exportCompletedListener: OnLanSongSDKExportCompletedListener = EditorListener(this, 4)
    val exportProgressListener: OnLanSongSDKExportProgressListener = EditorListener(this, 5)
    val layoutChangeListener: View.OnLayoutChangeListener = LayoutChangeListener(this)

    /**
     * onReady and onRetry both act on the sticker panel. One collapses it through collapseChecked,
     * the other through collapse.
     */
    override fun onReady() {
        onFilterSelected(R.id.tv_sticker)
    }

    override fun onRetry() {
        onItemRemoved(R.id.tv_sticker)
    }

    /**
     * Playback pauses while the user drags the timeline, with the play button hidden. onSeekEnd
     * shows the button again.
     */
    override fun onSeekStart(seekBar: TimeLineSeekBar) {
        setPlaybackState(play = false, showPlayButton = false)
    }

    override fun onSeekEnd(seekBar: TimeLineSeekBar) {
        binding.redoButton.visibility = View.VISIBLE
    }

    override fun onProgressChanged(
        seekBar: TimeLineSeekBar,
        progress: Long,
        fromUser: Boolean
    ) {
        // Maps the time to a timeline segment. An index outside the segment list gives no segment,
        // so no hint is posted.
        val timeLineBar = binding.timeLineSeekBar
        val seekIndex = timeLineBar.getPositionForTime(progress)
        val timeLine = if (seekIndex >= 0 && seekIndex < timeLineBar.getTimeLines().size) {
            timeLineBar.getTimeLines()[seekIndex] as ThumbnailSegment
        } else null
        if (timeLine != null) {
            // Runs for every progress change, from the user or not. The hint view gets a
            // DelayedVideoAction that is told whether the segment under the position is an image.
            val isImage = timeLine.mimeType.startsWith("image/")
            binding.hintText.post(DelayedVideoAction(this, isImage))
        }
        // Only user drags move the player, so progress reported by playback itself is never fed
        // back into a seek.
        if (fromUser) {
            // For example, with durationUs 5_000_000, a drag to 4_995_000 sets the flag and a drag
            // to 4_980_000 does not.
            isProgressAtEnd = progress >= binding.editPlayer.durationUs - 10_000L
            shareViewModel.durationTrigger.value = progress
            binding.editPlayer.seekToTimeUs(progress)
            // Progress is in microseconds and the calendar takes milliseconds, hence the division
            // by 1_000.
            calendar.timeInMillis = progress / 1_000
            DateFormatHelper.setFormattedDate(calendar, dateFormat, binding.titleText)
            updateLayerVisibility(this, draft, progress)
        }
    }

    /**
     * onFilterSelected, onItemRemoved and onTabSelected each forward an id to the panel registered
     * under it. They call collapseChecked, collapse or confirm against the draft, and ignore an
     * unknown id.
     */
    override fun onFilterSelected(id: Int) {
        val action = actionFactory.getAction(id)
        if (action != null) {
            (action as EditAction).collapseChecked(draft)
        }
    }

    override fun onItemRemoved(id: Int) {
        val action = actionFactory.getAction(id)
        if (action != null) {
            (action as EditAction).collapse(draft)
        }
    }

    override fun onTabSelected(id: Int) {
        val action = actionFactory.getAction(id)
        if (action != null) {
            (action as BaseEditorPanel).confirm(this, draft)
        }
    }

    /**
     * Swaps the overlay on the selected clip. The filter already stored for selectedIndex, if any,
     * is removed from that clip's layer before the new one is stored and added, so each clip keeps
     * one overlay attached. The draft records only filterIndex.
     */
    override fun onOverlayChanged(overlay: ShaderFilter, filterIndex: Int, selectedIndex: Int) {
        (actionFactory.getAction(R.id.tv_filter) as FilterEditPanel?)?.let {
            val oldOverlay = it.mAddedFilters[selectedIndex]

            if (oldOverlay != null) {
                it.mLSOLayerList[selectedIndex].removeFilter(oldOverlay)
            }
            it.mAddedFilters.put(selectedIndex, overlay)
            draft.items[selectedIndex].filterType = filterIndex
            it.mLSOLayerList[selectedIndex].addFilter(overlay)
        }
    }

    /**
     * Stores the colour on the draft item at position and applies it to the layer at the same
     * index through the background panel.
     */
    override fun onPositionChanged(position: Int, color: Int) {
        (actionFactory.getAction(R.id.tv_background) as BackgroundAdjustPanel?)?.let {
            draft.items[position].backgroundColor = color
            it.applyBackground(it.mLSOLayerList[position], color)
        }
    }

    /**
     * Acts on the canvas panel's selected clip. Frame and scale are applied only when they differ
     * from what the draft holds. A negative scale means reset: -1f calls resetScaleSize, while
     * 0.5f goes to setScaleToCompPercent. The draft stores the new value in both cases.
     */
    override fun onAlphaChanged(type: Int, scale: Float) {
        (actionFactory.getAction(R.id.tv_canvas) as LayerScalePanel?)?.let {
            val draftItem = draft.items[it.selectedIndex]
            val layer = it.mLSOLayerList[it.selectedIndex]
            if (draftItem.canvasFrame != type) {
                with(it) { layer.applyLayerPosition(type) }
                draftItem.canvasFrame = type
            }
            if (draftItem.canvasScale != scale) {
                if (scale < 0f) {
                    layer.resetScaleSize()
                } else {
                    layer.setScaleToCompPercent(scale)
                }
                draftItem.canvasScale = scale
            }
        }
    }

    /**
     * Sorts the overlay layers by layerIndex, then by startTime. Both values come from the
     * layerMap of the text panel for text layers, or of the sticker panel for other layers. A
     * layer missing from the map yields null, which sorts before any number. When the panel is
     * absent, the key is 0.
     */
    override fun onLayerReordered(item: LayerItem, index: Int) {
        val allLayers = binding.layerView.getAllLayers()
        // Sort by level first, then by start time
        allLayers.sortWith(compareBy<StickerLayer>({ absLayer ->
            val actionId = if (absLayer is TextLayer) R.id.tv_text else R.id.tv_sticker
            val action = actionFactory.getAction(actionId)
            if (action != null) {
                (action as BaseEditorPanel).layerMap[absLayer]?.layerIndex
            } else {
                0
            }
        }, { absLayer ->
            val actionId = if (absLayer is TextLayer) R.id.tv_text else R.id.tv_sticker
            val action = actionFactory.getAction(actionId)
            if (action != null) {
                (action as BaseEditorPanel).layerMap[absLayer]?.startTime
            } else {
                0
            }
        }))
    }

    /**
     * Visibility here only toggles whether the overlay layer takes touches. The layer is found by
     * reverse lookup of the item in the panel's layerMap.
     */
    override fun onLayerVisibilityChanged(item: LayerItem, visible: Boolean) {
        val layerView = binding.layerView
        val clazz =
            if (item is TextLayerItem) R.id.tv_text else R.id.tv_sticker
        val action = actionFactory.getAction(clazz)
        if (action != null) {
            val layer = (action as BaseEditorPanel).layerMap.getKey(item)
            layer.touchable = visible
            layerView.invalidate()
        }
    }

    /**
     * Locking makes this layer the active one and sets its mode, after the previously active layer
     * is given the opposite mode value. Unlocking clears the active layer only if it is this one.
     * The mode is written only when the layer's own locked flag is false and the mode differs.
     * Nothing happens if the layer view does not hold the layer.
     */
    override fun onLayerLocked(item: LayerItem, isLocked: Boolean) {
        val clazz =
            if (item is TextLayerItem) R.id.tv_text else R.id.tv_sticker
        val action = actionFactory.getAction(clazz)
        if (action != null) {
            val layer = (action as BaseEditorPanel).layerMap.getKey(item)
            val layerView = binding.layerView
            // The two states are one constant and its negation. The branches below test against
            // the positive value.
            val state = if (isLocked) 4318 else -4318

            if (layerView.getAllLayers().contains(layer)) {
                if (state == 4318) {
                    val selected = layerView.activeLayer
                    if (selected != null) {
                        if (selected != layer) {
                            layerView.activeLayer!!.mode = -4318
                            layerView.activeLayer = layer
                        }
                    } else {
                        layerView.activeLayer = layer
                    }
                    if (!layer.locked && layer.mode != state) {
                        layer.mode = state
                    }
                    layerView.invalidate()
                } else {
                    val selected = layerView.activeLayer
                    if (selected != null && selected == layer) {
                        val current = layerView.activeLayer!!
                        if (!current.locked && current.mode != state) {
                            current.mode = state
                        }
                        layerView.activeLayer = null
                        layerView.invalidate()
                    }
                }
            }
        }
    }

    override fun onCropChanged(cropRatio: CropRatio) {
        binding.cropControllerView.applyCropRatio(cropRatio)
    }

    /**
     * Pauses with the play button shown before the theme panel applies the theme. addAssetListener
     * calls this for a theme that came with the intent.
     */
    override fun onThemeSelected(theme: Theme) {
        val action = actionFactory.getAction(R.id.tv_theme)
        if (action != null) {
            setPlaybackState(play = false, showPlayButton = true)
            (action as ThemeEditorPresenter).applyTheme(theme)
        }
    }

    /**
     * The value is passed to setAudioVolume on the volume panel's layer at position. The call is
     * skipped unless position is below both the draft's item count and that panel's layer count.
     */
    override fun onSpeedChanged(speed: Float, position: Int) {
        (actionFactory.getAction(R.id.tv_volume) as VolumeEditor?)?.let {
            if (position < draft.items.size && position < it.layers.size) {
                it.layers[position].setAudioVolume(speed)
            }
        }
    }

    /**
     * action selects a step in the music flow: 0 opens the picker, 1 adds the picked audio, 2
     * opens the editor for it, 3 deletes it, 4 applies edits and reopens the track view, and 5
     * moves its start. Steps that open a screen pop the current back-stack entry, then add the new
     * fragment into layout_adjust with its own entry, so back closes it.
     */
    override fun onAudioSelected(model: Audio?, action: Int) {
        (actionFactory.getAction(R.id.tv_music) as MusicAction?)?.let {
            val draft = draft
            val supportFragmentManager = (it.activity as FragmentActivity).supportFragmentManager

            when (action) {
                0 -> {
                    it.editor.editPlayer.pause()
                    it.showAudioTrack(false)
                    supportFragmentManager.popBackStack()
                    val transaction = supportFragmentManager.beginTransaction()
                    val select = AudioPickerFragment()
                    transaction.add(R.id.layout_adjust, select, AudioPickerFragment.TAG)
                    transaction.addToBackStack(AudioPickerFragment.TAG)
                    transaction.commit()
                }

                1 -> {
                    // First free track index, or the track count when all are taken
                    val track: Int
                    if (draft.audios.isEmpty()) {
                        track = draft.audios.size
                    } else {
                        // Counts the audios on each track, then takes the first empty slot below
                        // the audio count. For tracks 0 and 2, slot 1 is free and is chosen. For
                        // tracks 0 and 1, no slot in 0..1 is free, so the count 2 is used.
                        val sparseArray = SparseIntArray()
                        for (audio in draft.audios) {
                            val count = sparseArray.get(audio.track, 0)
                            sparseArray.put(audio.track, count + 1)
                        }
                        var freeTrack = draft.audios.size
                        for (i in 0 until draft.audios.size) {
                            if (sparseArray.get(i, 0) == 0) {
                                freeTrack = i
                                break
                            }
                        }
                        track = freeTrack
                    }
                    // model must be non-null here. The audio starts at the current player position
                    // and is recorded on the draft. Its player layer is stored in audioLayers
                    // under the audio object, so steps 3 to 5 can find it.
                    val audio = model!!
                    audio.track = track
                    audio.startUs = it.editor.editPlayer.currentPositionUs
                    draft.audios.add(audio)
                    val audioLayer = it.editor.editPlayer.addAudioLayer(audio.localPath, audio.startUs)
                    it.audioLayers[audio] = audioLayer
                    it.showAudioTrack(true)
                    supportFragmentManager.popBackStack()
                    val transaction = supportFragmentManager.beginTransaction()
                    val trackFragment = AudioTrackFragment.newInstance(
                        draft,
                        audio, it.editor.editPlayer.currentPositionUs
                    )
                    transaction.add(R.id.layout_adjust, trackFragment, AudioTrackFragment.TAG)
                    transaction.addToBackStack(AudioTrackFragment.TAG)
                    transaction.commit()
                }

                2 -> {
                    it.showAudioTrack(false)
                    supportFragmentManager.popBackStack()
                    val transaction = supportFragmentManager.beginTransaction()
                    val audio = model!!
                    val editFragment = AudioEditFragment()
                    // The audio is handed to the edit fragment as a Parcelable argument under the
                    // key audio.
                    editFragment.arguments = Bundle().apply {
                        putParcelable("audio", audio)
                    }
                    transaction.add(R.id.layout_adjust, editFragment, AudioEditFragment.TAG)
                    transaction.addToBackStack(AudioEditFragment.TAG)
                    transaction.commit()
                }

                3 -> {
                    // Removes the audio from the draft first. The player layer is then removed
                    // asynchronously, only if one was recorded.
                    draft.audios.remove(model)
                    val layer = it.audioLayers[model]
                    if (layer != null) {
                        it.editor.editPlayer.removeAudioLayerAsync(layer)
                    }
                }

                4 -> {
                    // Reapplies volume and cut range from the edited audio to its existing layer
                    // before reopening the track view.
                    it.showAudioTrack(true)
                    val layer = it.audioLayers[model]
                    if (layer != null) {
                        val audio = model!!
                        layer.setAudioVolume(audio.volume)
                        layer.setCutDurationUs(audio.startTime, audio.endTime)
                    }
                    supportFragmentManager.popBackStack()
                    val transaction = supportFragmentManager.beginTransaction()
                    val trackFragment = AudioTrackFragment.newInstance(
                        draft,
                        model, it.editor.editPlayer.currentPositionUs
                    )
                    transaction.add(R.id.layout_adjust, trackFragment, AudioTrackFragment.TAG)
                    transaction.addToBackStack(AudioTrackFragment.TAG)
                    transaction.commit()
                }

                5 -> {
                    // Moves the audio's layer to the audio's startUs in composition time.
                    val layer = it.audioLayers[model]
                    if (layer != null) {
                        layer.setStartTimeOfComp(model!!.startUs)
                    }
                }
            }
        }
    }

    /**
     * Pauses first, then updates the cut panel's current clip in the draft, its layer, and any
     * effects the effect panel attached, through clipEffectsToRange. An image gets a display
     * length rather than a source cut, position 101 marks a split, and any other value trims the
     * clip to start..end. Every branch seeks back to 0.
     */
    override fun onTrimChanged(start: Long, end: Long, position: Int) {
        setPlaybackState(play = false, showPlayButton = true)
        (actionFactory.getAction(R.id.tv_cut) as CutAdjustController?)?.let {
            val draft = draft
            val layers = layers
            // Null when the cut panel has no effect panel, or that panel has no effect action.
            val effectLayers = it.effectPanel?.getAction(R.id.tv_effect)?.let { effectAction ->
                (effectAction as EffectApplier).appliedItems
            }

            val draftItem = draft.items[it.currentIndex]
            // The offset returned by sumDurationUpTo for the current index, passed to
            // clipEffectsToRange.
            val startTime = draft.items.sumDurationUpTo(it.currentIndex)

            when {
                // An image has no source to cut, so its layer is given a display length instead.
                // For example, start 1_000_000 and end 4_000_000 make it show for 3_000_000 µs.
                draftItem.mimeType.startsWith("image/") -> {
                    draftItem.startPositionUs = start
                    draftItem.endPositionUs = end
                    it.clipEffectsToRange(draftItem, effectLayers, startTime, start, end)
                    layers[it.currentIndex].setDisplayDurationUs(end - start)
                    it.editor.editPlayer.seekToTimeUs(0L)
                }

                position == 101 -> {
                    // Split: the part after the cut point becomes a new pending item
                    it.currentItem = DraftItem(
                        draftItem.path,
                        draftItem.mimeType,
                        end,
                        draftItem.originEndPositionUs,
                        end,
                        draftItem.originEndPositionUs
                    )
                    // Example: a clip with source range 0..10_000_000, split with start 4_000_000
                    // and end 6_000_000, keeps 0..4_000_000 here. The pending item covers
                    // 6_000_000..10_000_000, and 4_000_000..6_000_000 belongs to neither. The
                    // origin end is lowered too, so the pending item's part no longer lies within
                    // this clip's origin range. cutAddListener inserts the pending item after this
                    // clip.
                    draftItem.startPositionUs = draftItem.originStartPositionUs
                    draftItem.endPositionUs = start
                    draftItem.originEndPositionUs = start
                    it.clipEffectsToRange(draftItem, effectLayers, startTime, draftItem.startPositionUs, start)
                    layers[it.currentIndex].setCutDurationUs(draftItem.startPositionUs, start)
                    it.editor.editPlayer.seekToTimeUs(0L)
                }

                else -> {
                    draftItem.startPositionUs = start
                    draftItem.endPositionUs = end
                    it.clipEffectsToRange(draftItem, effectLayers, startTime, start, end)
                    layers[it.currentIndex].setCutDurationUs(start, end)
                    it.editor.editPlayer.seekToTimeUs(0L)
                }
            }
        }
    }

    /**
     * position is a step: 0 begins a new text layer, 1 applies edits to the active text layer, and
     * 2 commits the item to the draft.
     */
    override fun onTextLayerEdited(layerItem: TextLayerItem, position: Int) {
        (actionFactory.getAction(R.id.tv_text) as TextLayerHandler?)?.let {
            val draft = draft
            val visualizer = it.editor
            when (position) {
                0 -> {
                    // First free level, or the layer count when all are taken
                    val level: Int
                    if (draft.layerItems.isEmpty()) {
                        level = draft.layerItems.size
                    } else {
                        // Same free-slot search as for audio tracks, applied to layerIndex values.
                        val sparseArray = SparseIntArray()
                        for (item in draft.layerItems) {
                            val count = sparseArray.get(item.layerIndex, 0)
                            sparseArray.put(item.layerIndex, count + 1)
                        }
                        var freeLevel = draft.layerItems.size
                        for (i in 0 until draft.layerItems.size) {
                            if (sparseArray.get(i, 0) == 0) {
                                freeLevel = i
                                break
                            }
                        }
                        level = freeLevel
                    }
                    layerItem.layerIndex = level
                    layerItem.startTime = it.editor.editPlayer.currentTimeUs
                    // While editing, the layer view gets a translucent black background and is
                    // disabled, and every existing layer stops taking touches. The new layer and
                    // its item wait in pendingLayer. Step 2 clears the background, enables the
                    // view again and clears pendingLayer.
                    val textLayer = TextLayer(it.activity)
                    textLayer.enabled = true
                    textLayer.applyTextLayerItem(it.activity, layerItem, true)
                    visualizer.layerView.setBackgroundColor(Color.parseColor("#80000000"))
                    visualizer.layerView.isEnabled = false
                    val layerView = visualizer.layerView
                    if (layerView.getAllLayers().isNotEmpty()) {
                        for (layer in layerView.getAllLayers()) {
                            layer.touchable = false
                        }
                    }
                    visualizer.layerView.addLayer(textLayer, level)
                    it.pendingLayer = layerItem to textLayer
                }

                1 -> {
                    val activeLayer = visualizer.layerView.activeLayer
                    if (activeLayer != null && activeLayer is TextLayer) {
                        activeLayer.applyTextLayerItem(it.activity, layerItem, true)
                    }
                }

                2 -> {
                    visualizer.layerView.setBackgroundColor(0)
                    visualizer.layerView.isEnabled = true
                    it.pendingLayer = null
                    // A copy of the committed item is kept as pendingText. The active layer, if
                    // any, is mapped to the item in layerMap before the item joins the draft.
                    it.pendingText = layerItem.copyTextLayerItem()
                    visualizer.layerView.activeLayer?.let { layer ->
                        it.layerMap.put(layer, layerItem)
                    }
                    draft.layerItems.add(layerItem)
                }
            }
        }
    }

    /**
     * Builds a sticker item at the current player time. Pending stickers count only in the
     * fallback level. With draft items on levels 0 and 1 and one pending sticker, the level is 3.
     * It is then clamped to the layer view's current count, so 2 if the view holds two layers.
     */
    override fun onResult(sticker: TrimItem) {
        (actionFactory.getAction(R.id.tv_sticker) as StickerAction?)?.let {
            val draft = draft
            val item = StickerLayerItem()
            item.startTime = it.editor.editPlayer.currentTimeUs
            item.stickerPath = sticker.localPath ?: sticker.path
            item.flip = sticker.isVector
            // First free level, or the layer count plus pending stickers when all are taken
            val level: Int
            if (draft.layerItems.isEmpty()) {
                level = draft.layerItems.size + it.pendingStickers.size
            } else {
                val sparseArray = SparseIntArray()
                for (layerItem in draft.layerItems) {
                    val count = sparseArray.get(layerItem.layerIndex, 0)
                    sparseArray.put(layerItem.layerIndex, count + 1)
                }
                var freeLevel = draft.layerItems.size + it.pendingStickers.size
                for (i in 0 until draft.layerItems.size) {
                    if (sparseArray.get(i, 0) == 0) {
                        freeLevel = i
                        break
                    }
                }
                level = freeLevel
            }
            item.layerIndex = level
            if (level > it.editor.layerView.getAllLayers().size) {
                item.layerIndex = it.editor.layerView.getAllLayers().size
            }
            // The drawable is loaded on the IO dispatcher, and only when the activity is a
            // LifecycleOwner. The sticker is registered in pendingStickers right away, before that
            // load finishes.
            val key = BitmapStickerLayer(it.activity)
            val activity = it.activity
            val layerView = it.editor.layerView
            if (activity is LifecycleOwner) {
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    key.setDrawable(item, layerView)
                }
            }
            it.pendingStickers.put(key, item)
        }
    }

    /**
     * position selects a step on the clip at index: 0 starts an effect at times within the clip, 1
     * sets its end, and 2 removes it. Extended-type effects are LSOEffect objects placed on the
     * composition. The rest are ShaderFilter objects ranged within the layer. A null effect is
     * ignored.
     */
    override fun onEffectApplied(effect: Effect?, position: Int, times: Long, index: Int) {
        effect ?: return
        (actionFactory.getAction(R.id.tv_effect) as EffectApplier?)?.let {
            val draft = draft
            val effectItem = draft.items[index]
            when (position) {
                0 -> {
                    val applied: Pair<Effect, Any>
                    if (effect.isExtendedType()) {
                        // startTimeUs is the effect start in source time, and displayStartTimeUs is its
                        // start within the clip. For example, cutStartUs 2_000_000 and times
                        // 1_000_000 give startTimeUs 3_000_000 and displayStartTimeUs 1_000_000.
                        effect.originStartTimeUs = effectItem.startPositionUs + times
                        effect.displayStartTimeUs = times
                        // The offset from sumDurationUpTo for this index is added, so the effect
                        // lands at composition time. Until step 1 it lasts to the end of the
                        // layer: a layer of 5_000_000 µs with times 1_000_000 gives 4_000_000.
                        val start = draft.items.sumDurationUpTo(index)
                        val lsoEffect = it.layers[index].addEffectAtCompTimeUs(
                            LSOProcessorUtil.createEffect(it.activity, effect.effectType),
                            effect.displayStartTimeUs + start
                        )
                        lsoEffect.setDisplayDurationUs(it.layers[index].displayDurationUs - effect.displayStartTimeUs)
                        it.appliedItems.put(effectItem, lsoEffect)
                        effectItem.effectList.add(effect)
                        applied = Pair(effect, lsoEffect)
                    } else {
                        effect.originStartTimeUs = effectItem.startPositionUs + times
                        effect.displayStartTimeUs = times
                        // Filters take layer-relative times, so no composition offset is added.
                        val addEffect = LSOProcessorUtil.createFilter(effect.effectType)
                        addEffect.setTimeRangeFromLayer(
                            effect.displayStartTimeUs,
                            it.layers[index].displayDurationUs - effect.displayStartTimeUs
                        )
                        it.layers[index].addFilter(addEffect)
                        it.appliedItems.put(effectItem, addEffect)
                        effectItem.effectList.add(effect)
                        applied = Pair(effect, addEffect)
                    }
                    // The effect is recorded both in appliedItems and in effectFilterMap, which
                    // step 2 consults.
                    it.effectFilterMap.put(effectItem, applied)
                }

                1 -> {
                    if (effect.isExtendedType()) {
                        // The end updates only the first applied object for this clip, and only if
                        // it is of the matching kind. A start of 1_000_000 and an end of 3_000_000
                        // give a duration of 2_000_000.
                        effect.originEndTimeUs = effectItem.startPositionUs + times
                        effect.displayEndTimeUs = times
                        val lsoEffect = it.appliedItems[effectItem]
                        if (lsoEffect != null && lsoEffect.isNotEmpty() && lsoEffect.first() is LSOEffect) {
                            val item = lsoEffect.first() as LSOEffect
                            item.setDisplayDurationUs(effect.displayEndTimeUs - effect.displayStartTimeUs)
                        }
                    } else {
                        effect.originEndTimeUs = effectItem.startPositionUs + times
                        effect.displayEndTimeUs = times
                        val lsoEffect = it.appliedItems[effectItem]
                        if (lsoEffect != null && lsoEffect.isNotEmpty() && lsoEffect.first() is ShaderFilter) {
                            val item = lsoEffect.first() as ShaderFilter
                            val startOffset = effect.displayStartTimeUs
                            item.setTimeRangeFromLayer(startOffset, effect.displayEndTimeUs - startOffset)
                        }
                    }
                }

                2 -> {
                    // An effect found in effectFilterMap is dropped there. Otherwise it is noted
                    // in newEffectFilterMap. Then the first applied object of the matching kind is
                    // detached from the layer. For an extended effect the method returns right
                    // after, once the effect is removed from the draft item.
                    val appliedList = it.effectFilterMap[effectItem]
                    var has = false
                    for (iff in appliedList) {
                        if (iff.first == effect) {
                            appliedList.remove(iff)
                            has = true
                            break
                        }
                    }
                    if (!has) {
                        it.newEffectFilterMap.put(effectItem, effect)
                    }
                    val effectList = it.appliedItems[effectItem]
                    if (effectList != null) {
                        for (filter in effectList.toList()) {
                            if (effect.isExtendedType() && filter is LSOEffect) {
                                it.layers[index].removeEffect(filter)
                                effectList.remove(filter)
                                effectItem.effectList.remove(effect)
                                return
                            }
                            if (!effect.isExtendedType() && filter is ShaderFilter) {
                                it.layers[index].removeFilter(filter)
                                effectList.remove(filter)
                                break
                            }
                        }
                    }
                    effectItem.effectList.remove(effect)
                }
            }
        }
    }

    override fun showFragment(fragment: Fragment) {
    }

    /**
     * The single place that starts or pauses the player. redoButton's visibility follows
     * showPlayButton, independently of play.
     */
    fun setPlaybackState(play: Boolean, showPlayButton: Boolean) {
        if (play) {
            binding.editPlayer.start()
        } else {
            binding.editPlayer.pause()
        }

        if (showPlayButton) {
            binding.redoButton.visibility = View.VISIBLE
        } else {
            binding.redoButton.visibility = View.GONE
        }
    }

    /**
     * Only request code 101 with data starts a load. The loading dialog is shown, and
     * AddSourceProcessor runs on the IO dispatcher in addSourceScope with the selected paths and
     * mime types, reporting layers to cutAddListener. Missing extras become empty lists. loadJob
     * is overwritten whenever the add panel exists, with null for other results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var job: Job? = null
        val action = actionFactory.getAction(R.id.iv_add)
        if (action != null) {
            val addSource = action as AddSourceAction
            val dialog = loadingDialog
            val scope = addSourceScope
            val listener: OnAddAssetProgressListener = cutAddListener
            if (requestCode == 101 && data != null) {
                dialog.show()
                val selectedPaths = if (data.hasExtra("key-select-paths")) {
                    data.getStringArrayListExtra("key-select-paths")
                } else {
                    null
                }
                val paths = selectedPaths ?: ArrayList()
                val selectedTypes = if (data.hasExtra("key-select-media-types")) {
                    data.getStringArrayListExtra("key-select-media-types")
                } else {
                    null
                }
                val mimeTypes = selectedTypes ?: ArrayList()
                job = scope.launch(Dispatchers.IO) {
                    AddSourceProcessor(paths, mimeTypes, addSource, dialog, listener).process()
                }
            }
            loadJob = job
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved fragment state is removed before super.onCreate, so the fragment manager recreates
        // no fragments from the previous instance.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments")
            savedInstanceState.remove("android:fragments")
        }
        super.onCreate(savedInstanceState)
        binding = ActivityVideoEditBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.editPlayer.addOnLayoutChangeListener(layoutChangeListener)
        val adViewManager = AdsHelper.getInstance()
        // The ad container becomes visible only once an ad is shown, and is hidden when loading
        // fails.
        adView = adViewManager.loadBannerAd(
            this,
            binding.layoutAd,
            ContextCompat.getColor(this, R.color.colorPrimaryDark),
            false,
            object : AdShownCallback {
                override fun onFailed(loadAdError: LoadAdError?) {
                    binding.layoutAd.visibility = View.GONE
                }

                override fun onAdShown() {
                    binding.layoutAd.visibility = View.VISIBLE
                }
            })
        val paths = intent.getStringArrayListExtra("data_source_path_list") ?: arrayListOf()
        val mimeTypes = intent.getStringArrayListExtra("mime_type_list") ?: arrayListOf()
        theme = intent.getParcelableExtra("theme")
        setSupportActionBar(binding.toolbar)
        supportActionBar?.run {
            setDisplayShowTitleEnabled(true)
            title = ""
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }
        // The loading dialog can be cancelled with back through DialogCancelListener, but not by a
        // touch outside it. It is shown before resolveMediaPaths starts on the IO dispatcher, and
        // addAssetListener dismisses it.
        val cancelListener = DialogCancelListener(this)
        val dialog = AlertDialog.Builder(this, R.style.Dialog_Editor_Loading)
            .setCancelable(true)
            .setView(R.layout.layout_dialog_loading)
            .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnCancelListener(cancelListener)
        loadingDialog = dialog
        dialog.show()
        lifecycleScope.launch(Dispatchers.IO) {
            resolveMediaPaths(paths, mimeTypes)
        }
        val editorViewModel =
            ViewModelProvider(this, ThemeViewModelFactory(application)).get(ThemeViewModel::class.java)
        shareViewModel = ViewModelProvider(this, EditorViewModelFactory()).get(EditorStateViewModel::class.java)
        // Each of the six live values is observed by an EditActivityObserver with its own number,
        // all bound to this activity's lifecycle.
        shareViewModel.sizeResult.observe(this, EditActivityObserver(this, 0))
        shareViewModel.positionTrigger.observe(this, EditActivityObserver(this, 1))
        shareViewModel.stateResult.observe(this, EditActivityObserver(this, 2))
        shareViewModel.flagValue.observe(this, EditActivityObserver(this, 3))
        shareViewModel.enabledValue.observe(this, EditActivityObserver(this, 4))
        shareViewModel.themeResult.observe(this, EditActivityObserver(this, 5))
        editorViewModel.themesTrigger.value = Unit
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_video_export, menu)
        // The export item's action provider is cast to ButtonProvider. A DispatchRunnable for it
        // is posted to the main looper, so it runs after this method has returned.
        val provider = MenuItemCompat.getActionProvider(
            menu?.findItem(R.id.action_export)
        ) as ButtonProvider
        Handler(Looper.getMainLooper()).post(DispatchRunnable(provider, this))
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The play button and a tap on the player toggle playback and report the new state through
     * stateTrigger. Other views are looked up as panels by their id: the add-source panel attaches
     * to this activity, and any other panel is confirmed against the draft.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.iv_play || id == R.id.edit_player) {
            if (binding.editPlayer.isPlaying) {
                shareViewModel.stateTrigger.value = OnceValue(false)
                setPlaybackState(play = false, showPlayButton = true)
            } else {
                if (isProgressAtEnd) {
                    // Restart from the beginning when playback reached the end
                    binding.editPlayer.seekToTimeUs(0L)
                    isProgressAtEnd = false
                }
                shareViewModel.stateTrigger.value = OnceValue(true)
                setPlaybackState(play = true, showPlayButton = false)
            }
        } else {
            val action = actionFactory.getAction(v.id)
            if (action != null) {
                if (action is AddSourceAction) {
                    action.attach(this)
                } else {
                    (action as EditAction).confirm(this, draft)
                }
            }
        }
    }

    /**
     * Cancels pending loads before releasing the player's layers, then removes temp files. Concat
     * assets are set to null and player listeners are cleared before the player's own onDestroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        val job = loadJob
        if (job != null && !job.isCancelled) {
            loadJob?.cancel()
        }
        addSourceScope.cancel()
        adView?.let {
            it.destroy()
            binding.layoutAd.removeAllViews()
        }
        layers.forEach { it.release() }
        for (path in tempFileList) {
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }
        }
        binding.editPlayer.prepareConcatAssets(null)
        binding.editPlayer.setOnLanSongSDKPlayProgressListener(null)
        binding.editPlayer.setOnPlayCompletedListener(null)
        binding.editPlayer.setOnDurationChangedListener(null)
        binding.editPlayer.setOnExportProgressListener(null)
        binding.editPlayer.setOnExportCompletedListener(null)
        binding.editPlayer.onDestroy()
    }

    /**
     * Back first collapses an open sticker panel. Otherwise it pops fragments when more than one
     * is attached. Only when neither applies does it pause and show an exit dialog.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.findFragmentByTag("StickerFragment") != null) {
            val action = actionFactory.getAction(R.id.tv_sticker)
            if (action != null) {
                (action as StickerAction).collapseChecked(draft)
            }
        } else if (supportFragmentManager.fragments.size > 1) {
            super.onBackPressed()
        } else {
            setPlaybackState(play = false, showPlayButton = true)
            val exitListener = EditorListener(this, 0)
            val builder = CustomDialogFragment.Builder(R.style.Dialog_Editor_Exit)
            builder.cancelable = true
            builder.canceledOnTouchOutside = true
            builder.option = ViewOption(exitListener, 1)
            builder.build().show(supportFragmentManager, "exit")
        }
    }

    /**
     * The toolbar's up arrow acts like back, and the item is still passed to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Pauses only if the player is playing. The chosen play-button visibility is also passed to
     * shareViewModel through setSize, together with false.
     */
    override fun onPause() {
        super.onPause()
        if (binding.editPlayer.isPlaying) {
            val stickerFragment = supportFragmentManager.findFragmentByTag("StickerFragment")
            val layerFragment = supportFragmentManager.findFragmentByTag(TrackFragment.TAG)
            val textFragment = supportFragmentManager.findFragmentByTag(TextEditorFragment.TAG)
            // Keep the play button hidden while a layer editing panel is open
            val showPlayButton =
                stickerFragment == null && layerFragment == null && textFragment == null
            setPlaybackState(play = false, showPlayButton = showPlayButton)
            shareViewModel.setSize(false, showPlayButton)
        }
    }

    /**
     * Colours the status and navigation bars on every resume. The contrast-enforcement properties
     * exist only from API level Q, hence the version check.
     */
    override fun onResume() {
        super.onResume()
        val window = window
        window.setBackgroundDrawable(null)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
        window.statusBarColor = statusBarColor
        window.navigationBarColor = statusBarColor
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isStatusBarContrastEnforced = false
            window.isNavigationBarContrastEnforced = false
        }
    }
}
