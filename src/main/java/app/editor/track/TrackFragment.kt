/*
 * Shows a draft's layers as a scrollable timeline of tracks and passes the user's track edits and
 * button presses up to the host activity. newInstance packs the draft, active layer, play time and
 * action source into arguments, which onCreate reads back. onCreateView binds ten required views
 * or throws. onViewCreated then builds thumbnail segments, sizes the track view and attaches
 * listeners. Track callbacks map a TrackItem back to its LayerItem through the two-way
 * trackItemMap and act only when the activity implements EditorCallbacks; otherwise they are
 * ignored.
 */
package app.editor.track

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import org.apache.commons.collections4.bidimap.DualHashBidiMap
import app.editor.ui3.EditorViewBindings
import app.editor4.EditorStateViewModel
import app.ui.widgets.TimelineRunnable
import solnelor.ScrollSyncListener
import com.fenvaro.videoeditor.vo.Draft
import com.fenvaro.videoeditor.vo.LayerItem
import com.fenvaro.videoeditor.widget.view.HorizontalNestedScrollView
import com.fenvaro.videoeditor.widget.view.timeline.TimeLineSeekBar
import com.fenvaro.videoeditor.widget.view.track.NestedLayout
import com.fenvaro.videoeditor.widget.view.track.TrackLayout
import com.fenvaro.videoeditor.widget.view.track.TrackView
import editor2.BackPressFragment
import editor2.EditorCallbacks
import timeline.ThumbnailSegment
import track.TrackItem
import videoeditor.trimmer.videoeffects.glitch.R

class TrackFragment() : BackPressFragment(), View.OnClickListener,
    TrackView.OnTrackListener {

    companion object {
        val TAG = TrackFragment::class.java.canonicalName

        /**
         * The bundle keys written here must match the keys onCreate reads. A null layerItem is
         * stored as is, and actionFrom = Int.MIN_VALUE means no action source.
         */
        fun newInstance(
            draft: Draft,
            layerItem: LayerItem? = null,
            playTime: Long,
            actionFrom: Int
        ): TrackFragment {
            val fragment = TrackFragment()
            val args = Bundle()
            args.putParcelable("draft", draft)
            args.putParcelable("active_layer_item", layerItem)
            args.putLong("current_play_time", playTime)
            args.putInt("action_from", actionFrom)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Only read by the play/pause click, so it must be assigned before that button is pressed.
     */
    lateinit var shareViewModel: EditorStateViewModel
    var draft: Draft? = null
    var activeLayerItem: LayerItem? = null
    var currentPlayTime: Long = 0L
    /**
     * Set in onViewCreated; half of it is the pixel offset where time zero sits on the track.
     */
    var screenWidth = 0
    var scrollOffset = 0
    /**
     * Int.MIN_VALUE marks "no action source"; the done and back handlers skip their callbacks
     * while it holds.
     */
    var actionFrom: Int = Int.MIN_VALUE
    /**
     * Two-way map, so a layer finds its track item with get and a track item finds its layer with
     * getKey.
     */
    val trackItemMap = DualHashBidiMap<LayerItem, TrackItem>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments every field keeps its default, including the Int.MIN_VALUE sentinel.
        arguments?.let {
            draft = it.getParcelable("draft")
            activeLayerItem = it.getParcelable("active_layer_item")
            currentPlayTime = it.getLong("current_play_time", 0L)
            actionFrom = it.getInt("action_from", Int.MIN_VALUE)
        }
    }

    lateinit var binding: EditorViewBindings
    // The track list's views in the binding's slots (kind 3).
    private val addStickerView get() = binding.pivot as AppCompatImageView
    private val addTextView get() = binding.translation as AppCompatImageView
    private val closeView get() = binding.scale as AppCompatImageView
    private val doneView get() = binding.rotation as AppCompatImageView
    private val playPauseView get() = binding.extraOne as AppCompatImageView
    private val nestedLayout get() = binding.extraThree as NestedLayout
    private val trackLayout get() = binding.alpha as TrackLayout
    private val timeLineBar get() = binding.extraFour as TimeLineSeekBar
    private val trackView get() = binding.extraFive as TrackView
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_track, container, false)
        // The id of the view being looked up is kept so a missing one can be reported
        var id = R.id.iv_add_sticker
        // Each failed lookup leaves this block early with id still naming the missing view, so
        // control falls through to the throw below. Only when all ten views exist is binding
        // assigned and the root returned.
        run {
            val addSticker = ViewBindings.findChildViewById<AppCompatImageView>(root, id) ?: return@run
            id = R.id.iv_add_text
            val addText = ViewBindings.findChildViewById<AppCompatImageView>(root, id) ?: return@run
            id = R.id.iv_close
            val close = ViewBindings.findChildViewById<AppCompatImageView>(root, id) ?: return@run
            id = R.id.iv_done
            val done = ViewBindings.findChildViewById<AppCompatImageView>(root, id) ?: return@run
            id = R.id.iv_play_pause
            val playPause = ViewBindings.findChildViewById<AppCompatImageView>(root, id) ?: return@run
            id = R.id.iv_thumb
            val thumb = ViewBindings.findChildViewById<AppCompatImageView>(root, id) ?: return@run
            id = R.id.layout_nested
            val nestedLayout = ViewBindings.findChildViewById<NestedLayout>(root, id) ?: return@run
            id = R.id.layout_track
            val trackLayout = ViewBindings.findChildViewById<TrackLayout>(root, id) ?: return@run
            id = R.id.sb_time_line
            val timeLine = ViewBindings.findChildViewById<TimeLineSeekBar>(root, id) ?: return@run
            id = R.id.track_view
            val trackView = ViewBindings.findChildViewById<TrackView>(root, id) ?: return@run
            binding = EditorViewBindings(
                root as ConstraintLayout,
                addSticker,
                addText,
                close,
                done,
                playPause,
                thumb,
                nestedLayout,
                trackLayout,
                timeLine,
                trackView
            )
            return binding.root as View
        }
        val resourceName = root.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onPause() {
        super.onPause()
        // Resets the play/pause button to its unselected state whenever the fragment pauses.
        playPauseView.isSelected = false
    }

    @Suppress("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val timeLines = arrayListOf<ThumbnailSegment>()
        // One segment per draft item, using the item's list position as its index. A null draft
        // yields an empty list.
        draft?.let {
            it.items.forEachIndexed { index, value ->
                timeLines.add(
                    ThumbnailSegment(
                        value.path, value.mimeType, index,
                        value.startPositionUs, value.endPositionUs
                    )
                )
            }
        }
        timeLineBar.setTimeLines(timeLines)
        screenWidth = resources.displayMetrics.widthPixels
        // Adds one screen width to the timeline width so both the start and the end of the
        // timeline can be scrolled to the screen centre.
        trackView.minimumWidth =
            (timeLineBar.getTimeLineWidth().toInt() + screenWidth)
        val color = ContextCompat.getColor(requireContext(), R.color.track_item_text_bg_color)
        val color2 = ContextCompat.getColor(requireContext(), R.color.track_item_sticker_bg_color)
        // Posted so it runs after the track view is laid out; it receives both background colours
        // and the binding.
        trackView.post(TimelineRunnable(this, color, color2, binding))
        playPauseView.isSelected = false
        val trackLayout: HorizontalNestedScrollView = this.trackLayout
        // The listener list may start null, so it is created before the sync listener is added.
        if (trackLayout.scrollListeners == null) {
            trackLayout.scrollListeners = ArrayList()
        }
        trackLayout.scrollListeners!!.add(ScrollSyncListener(binding, this))
        nestedLayout.setOnNestedTouchListener(NestedTouchListener(binding, this))
        trackView.setOnTrackListener(this)
        doneView.setOnClickListener(this)
        closeView.setOnClickListener(this)
        addStickerView.setOnClickListener(this)
        addTextView.setOnClickListener(this)
        playPauseView.setOnClickListener(this)
    }

    override fun onTrackItemSelected(trackItem: TrackItem, isSelected: Boolean) {
        // Reverse lookup: the track item that was tapped is turned back into its layer before it
        // is reported.
        val layerItem = trackItemMap.getKey(trackItem)
        val edit = activity
        if (edit is EditorCallbacks) {
            edit.onLayerLocked(layerItem, isSelected)
        }
    }


    override fun onBackPressed() {
        val edit = activity
        // Without an action source, or with a host that is not EditorCallbacks, back press does
        // nothing here.
        if (edit is EditorCallbacks && actionFrom != Int.MIN_VALUE) {
            edit.onFilterSelected(actionFrom)
        }
    }

    override fun onClick(v: View?) {
        val edit = activity
        // Clicks are dropped entirely when the host activity cannot receive callbacks.
        if (edit !is EditorCallbacks) return
        when (v?.id) {
            R.id.iv_done -> {
                if (actionFrom != Int.MIN_VALUE) {
                    edit.onItemRemoved(actionFrom)
                }
            }

            R.id.iv_close -> {
                onBackPressed()
            }

            R.id.iv_add_sticker -> {
                edit.onTabSelected(R.id.tv_sticker)
            }

            R.id.iv_add_text -> {
                edit.onTabSelected(R.id.tv_text)
            }

            R.id.iv_play_pause -> {
                // Toggles from the button's current state, so pressing twice returns to the start.
                // The new value is passed to the view model and then stored back on the button.
                val pause = !playPauseView.isSelected
                shareViewModel.setSize(pause, false)
                playPauseView.isSelected = pause
            }
        }
    }

    override fun onTrackItemResized(
        trackItem: TrackItem,
        left: Float,
        right: Float,
        originalWidth: Float
    ) {
        val layerItem: LayerItem = trackItemMap.getKey(trackItem)
        // Pixels become time relative to the screen centre. For example, with screenWidth 1080,
        // left 700 and 10 per pixel, the result is (700 - 540) * 10 = 1600. A left edge before the
        // centre gives a negative time.
        val startTime = ((left - screenWidth / 2f) * timeLineBar.getTimePerPixel()).toLong()
        layerItem.startTime = startTime
        layerItem.endTime = startTime
        // The right edge is converted with the same centre offset and scale as the left edge.
        layerItem.maxDuration = ((right - screenWidth / 2f) * timeLineBar.getTimePerPixel()).toLong()
    }

    override fun onTrackItemDrag(trackItem: TrackItem, columnId: Int, left: Float) {
        val edit = activity
        if (edit !is EditorCallbacks) return
        val layerItem: LayerItem = trackItemMap.getKey(trackItem)
        layerItem.startTime =
            ((left - screenWidth / 2f) * timeLineBar.getTimePerPixel()).toLong()
        // The visible window ends at startTime + maxDuration - endTime. For example, start 1000,
        // maxDuration 5000 and endTime 2000 give 4000. When this end falls below the start the
        // range is empty and the layer is reported hidden.
        val newTimestamp = layerItem.startTime + layerItem.maxDuration - layerItem.endTime
        val currentProgress = timeLineBar.getTimeLineProgress()
        val visible = currentProgress in layerItem.startTime..newTimestamp
        edit.onLayerVisibilityChanged(layerItem, visible)
        // Columns are counted from the opposite end to layer indices
        val layerIndex = trackView.getColumnCount() - columnId - 1
        // Reorder is reported only on a real change, and the old index is passed along after the
        // new one is stored.
        if (layerItem.layerIndex != layerIndex) {
            val oldLayerIndex = layerItem.layerIndex
            layerItem.layerIndex = layerIndex
            edit.onLayerReordered(layerItem, oldLayerIndex)
        }
    }

    fun setLayerActive(layerItem: LayerItem, active: Boolean) {
        val trackItem = trackItemMap.get(layerItem)
        // Layers without a mapped track item are ignored.
        if (trackItem != null) {
            if (active) {
                trackView.setActiveTrackItem(trackItem)
            } else {
                // Deselect only if this item is the active one
                if (trackView.getActiveTrackItem() == trackItem) {
                    trackView.setActiveTrackItem(null)
                }
            }
        }
    }

    fun removeLayerItem(layerItem: LayerItem) {
        // Drops the mapping, then calls clearItems on the track view and clears its active item;
        // nothing is re-added here.
        trackItemMap.remove(layerItem)
        trackView.clearItems()
        trackView.setActiveTrackItem(null)
    }
}
