/*
 * Shows the audio tracks of a draft under a thumbnail timeline of the draft's media, and passes
 * the user's actions on to the hosting activity. onCreate reads the draft, audio and play time
 * from the arguments, and onCreateView binds the views. onViewCreated then builds the timeline,
 * sizes the track view, fills in the time labels and attaches the scroll, touch, track and click
 * listeners. Click and drag events turn the affected TrackItem back into its Audio through
 * trackItemMap and report it with EditorCallbacks.onAudioSelected and an integer code. Going back
 * first writes any positions saved in audioStates back into the draft's audios.
 */
package solnelor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import org.apache.commons.collections4.bidimap.DualHashBidiMap
import androidx.core.content.ContextCompat
import com.fenvaro.videoeditor.vo.Audio
import com.fenvaro.videoeditor.vo.Draft
import com.fenvaro.videoeditor.widget.view.HorizontalNestedScrollView
import com.fenvaro.videoeditor.widget.view.timeline.TimeLineSeekBar
import com.fenvaro.videoeditor.widget.view.track.NestedLayout
import com.fenvaro.videoeditor.widget.view.track.TrackLayout
import com.fenvaro.videoeditor.widget.view.track.TrackView
import app.editor.ui3.AudioTrackBinding
import editor2.BackPressFragment
import editor2.EditorCallbacks
import app.gallery.dialog.DateFormatHelper
import timeline.ThumbnailSegment
import track.TrackItem
import videoeditor.trimmer.videoeffects.glitch.R
import app.editor4.EditorStateViewModel
import androidx.viewbinding.ViewBindings
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone
import java.util.HashMap
import java.util.Locale

class AudioTrackFragment : BackPressFragment(), View.OnClickListener, TrackView.OnTrackListener {
    /**
     * Set to UTC so that a millisecond count formats as elapsed time with no zone offset added;
     * onViewCreated swaps the pattern to HH:mm:ss for long timelines.
     */
    val dateFormat by lazy {
        SimpleDateFormat("mm:ss", Locale.getDefault())
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
    }

    /**
     * Reused only to carry a millisecond value into DateFormatHelper for both time labels.
     */
    val calendar: Calendar = Calendar.getInstance()

    /**
     * Two-way map, so onClick and onTrackItemDrag can find the Audio for a TrackItem with getKey;
     * getKey returns null for an item that was never put into the map.
     */
    val trackItemMap = DualHashBidiMap<Audio, TrackItem>()
    /**
     * Saved track index and startUs for each audio; onBackPressed copies these back onto the
     * draft's audios.
     */
    val audioStates = HashMap<Audio, Pair<Int, Long>>()

    lateinit var binding: AudioTrackBinding
    /**
     * Gets setFlag(false) while a nested touch is in progress and setFlag(true) when it ends, and
     * also on done and close.
     */
    var touchLockListener: EditorStateViewModel? = null

    var draft: Draft? = null
    var audio: Audio? = null
    var playTime: Long = 0
    var screenWidth = 0

    var scrollOffset = 0

    /**
     * The arguments survive when the fragment is recreated, while the fields set by newInstance do
     * not, so the fields are reloaded from them here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            draft = getParcelable("draft")
            audio = getParcelable("audio")
            playTime = getLong("current_play_time")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Each lookup below first records its id in missingId, so that if a view is absent the
        // exception names the id that failed.
        val view = inflater.inflate(R.layout.fragment_audio_track, container, false)
        // Id of the child view currently being looked up, reported if it is missing
        var missingId = R.id.iv_add_audio
        val ivAddAudio = ViewBindings.findChildViewById(view, R.id.iv_add_audio) as AppCompatImageView?
        if (ivAddAudio != null) {
            missingId = R.id.iv_close
            val ivClose = ViewBindings.findChildViewById(view, R.id.iv_close) as AppCompatImageView?
            if (ivClose != null) {
                missingId = R.id.iv_delete_audio
                val ivDeleteAudio = ViewBindings.findChildViewById(view, R.id.iv_delete_audio) as AppCompatImageView?
                if (ivDeleteAudio != null) {
                    missingId = R.id.iv_done
                    val ivDone = ViewBindings.findChildViewById(view, R.id.iv_done) as AppCompatImageView?
                    if (ivDone != null) {
                        missingId = R.id.iv_edit_audio
                        val ivEditAudio = ViewBindings.findChildViewById(view, R.id.iv_edit_audio) as AppCompatImageView?
                        if (ivEditAudio != null) {
                            missingId = R.id.iv_thumb
                            val ivThumb = ViewBindings.findChildViewById(view, R.id.iv_thumb) as AppCompatImageView?
                            if (ivThumb != null) {
                                missingId = R.id.layout_nested
                                val layoutNested = ViewBindings.findChildViewById(view, R.id.layout_nested) as NestedLayout?
                                if (layoutNested != null) {
                                    missingId = R.id.layout_track
                                    val layoutTrack = ViewBindings.findChildViewById(view, R.id.layout_track) as TrackLayout?
                                    if (layoutTrack != null) {
                                        missingId = R.id.sb_time_line
                                        val timeLineBar = ViewBindings.findChildViewById(view, R.id.sb_time_line) as TimeLineSeekBar?
                                        if (timeLineBar != null) {
                                            missingId = R.id.track_view
                                            val trackView = ViewBindings.findChildViewById(view, R.id.track_view) as TrackView?
                                            if (trackView != null) {
                                                missingId = R.id.tv_current
                                                val tvCurrent = ViewBindings.findChildViewById(view, R.id.tv_current) as AppCompatTextView?
                                                if (tvCurrent != null) {
                                                    missingId = R.id.tv_duration
                                                    val tvDuration = ViewBindings.findChildViewById(view, R.id.tv_duration) as AppCompatTextView?
                                                    if (tvDuration != null) {
                                                        // The layout root must be a ConstraintLayout; any
                                                        // other root type makes this cast throw.
                                                        val root = view as ConstraintLayout
                                                        binding = AudioTrackBinding(
                                                            root,
                                                            ivAddAudio,
                                                            ivClose,
                                                            ivDeleteAudio,
                                                            ivDone,
                                                            ivEditAudio,
                                                            ivThumb,
                                                            layoutNested,
                                                            layoutTrack,
                                                            timeLineBar,
                                                            trackView,
                                                            tvCurrent,
                                                            tvDuration
                                                        )
                                                        return root
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With no draft the method returns early, so none of the listeners below are attached and
        // the timeline stays empty.
        val draft = draft ?: return

        // Edit and delete stay disabled until onTrackItemSelected reports an active item.
        binding.ivEditAudio.isEnabled = false
        binding.ivDeleteAudio.isEnabled = false

        // One segment per draft item, with the item's index passed as its offset.
        val segments = ArrayList<ThumbnailSegment>()
        for ((offset, item) in draft.items.withIndex()) {
            segments.add(
                ThumbnailSegment(
                    item.path,
                    item.mimeType,
                    offset,
                    item.startPositionUs,
                    item.endPositionUs
                )
            )
        }
        binding.timeLineBar.setTimeLines(segments)

        screenWidth = resources.displayMetrics.widthPixels

        binding.trackView.run {
            // The track view is one screen width wider than the timeline. This lets both ends of
            // the timeline scroll to the screen centre, which is the same half-screen offset used
            // in onTrackItemDrag.
            minimumWidth = screenWidth + binding.timeLineBar.getTimeLineWidth().toInt()
            showDecoration = false
            invalidate()
        }

        val color = ContextCompat.getColor(requireContext(), R.color.track_item_audio_bg_color)
        // Posted so that it runs after the track view has been laid out with the new minimum
        // width.
        binding.trackView.post(UpdateRunnable(this, color, binding))

        val duration = binding.timeLineBar.getTimeLineTotalDuration()
        // Per the division on the next lines, the duration is in microseconds, so this threshold
        // is one hour: 90,000,000 µs gives 90,000 ms, shown as "01:30", while anything over
        // 3,600,000,000 µs uses HH:mm:ss.
        dateFormat.applyPattern(if (duration > 60L * 60 * 1000 * 1000) "HH:mm:ss" else "mm:ss")
        // The current-time label starts at zero, whatever playTime was passed in.
        calendar.timeInMillis = 0
        DateFormatHelper.setFormattedDate(calendar, dateFormat, binding.tvCurrent)
        calendar.timeInMillis = duration / 1000
        DateFormatHelper.setFormattedDate(calendar, dateFormat, binding.tvDuration)

        val scrollView: HorizontalNestedScrollView = binding.layoutTrack
        val scrollListener = ScrollSyncListener(binding, this)
        // The scroll view's listener list may still be null, so it is created here before the
        // first add.
        if (scrollView.scrollListeners == null) {
            scrollView.scrollListeners = ArrayList()
        }
        scrollView.scrollListeners!!.add(scrollListener)
        binding.layoutNested.setOnNestedTouchListener(object : NestedLayout.OnNestedTouchListener {
            override fun onNestedTouchEnd() {
                touchLockListener?.setFlag(true)
            }

            override fun onNestedTouchStart() {
                touchLockListener?.setFlag(false)
            }
        })
        binding.trackView.setOnTrackListener(this)
        binding.ivClose.setOnClickListener(this)
        binding.ivDone.setOnClickListener(this)
        binding.ivAddAudio.setOnClickListener(this)
        binding.ivEditAudio.setOnClickListener(this)
        binding.ivDeleteAudio.setOnClickListener(this)
    }

    /**
     * Edit and delete act on the active track item, so they are enabled only while there is one.
     */
    override fun onTrackItemSelected(item: TrackItem, active: Boolean) {
        binding.ivEditAudio.isEnabled = active
        binding.ivDeleteAudio.isEnabled = active
    }

    /**
     * Audios that have no saved entry keep their current track and startUs. The activity is then
     * switched to the music filter.
     */
    override fun onBackPressed() {
        draft?.let { draft ->
            draft.audios?.let { audios ->
                for (audio in audios) {
                    val pair = audioStates[audio]
                    if (pair != null) {
                        audio.track = pair.first
                        audio.startUs = pair.second
                    }
                }
            }
        }
        if (activity is EditorCallbacks) {
            (activity as? EditorCallbacks)?.onFilterSelected(R.id.tv_music)
        }
    }

    companion object {
        val TAG = AudioTrackFragment::class.java.canonicalName

        /**
         * Sets the fields directly as well as the arguments, so they hold values before onCreate
         * runs; onCreate then reads the same values back from the bundle.
         */
        fun newInstance(draft: Draft, audio: Audio?, playTime: Long): Fragment {
            val fragment = AudioTrackFragment()
            val bundle = Bundle()
            bundle.putParcelable("draft", draft)
            bundle.putParcelable("audio", audio)
            bundle.putLong("current_play_time", playTime)
            fragment.arguments = bundle
            fragment.draft = draft
            fragment.audio = audio
            fragment.playTime = playTime
            return fragment
        }
    }

    /**
     * If the host activity does not implement EditorCallbacks, every button does nothing, close
     * included.
     */
    override fun onClick(v: View?) {
        val callbacks = activity as? EditorCallbacks ?: return

        when (v?.id) {
            R.id.iv_done -> {
                touchLockListener?.setFlag(true)
                callbacks.onItemRemoved(R.id.tv_music)
            }
            R.id.iv_close -> {
                touchLockListener?.setFlag(true)
                onBackPressed()
            }
            R.id.iv_add_audio -> {
                callbacks.onAudioSelected(null, 0)
            }
            // If the active item has no entry in trackItemMap, onAudioSelected is called with a
            // null audio.
            R.id.iv_edit_audio -> {
                touchLockListener?.setSize(false, true)
                binding.trackView.activeTrackItem?.let { item ->
                    callbacks.onAudioSelected(
                        trackItemMap.getKey(item),
                        2
                    )
                }
            }
            // The callback receives the audio before the item is removed from the view. Both
            // buttons are then disabled, because no item is active any more.
            R.id.iv_delete_audio -> {
                binding.trackView.activeTrackItem?.let { item ->
                    callbacks.onAudioSelected(
                        trackItemMap.getKey(item),
                        3
                    )
                    binding.trackView.removeActiveTrackItem()
                }
                binding.ivEditAudio.isEnabled = false
                binding.ivDeleteAudio.isEnabled = false
            }
            else -> {}
        }
    }

    /**
     * Columns are counted from the opposite end to tracks: with columnCount 4, columnId 0 gives
     * track 3. The start time comes from the offset from the screen centre: with screenWidth 1080
     * and x 740 the distance is 200 px, and at 10,000 per pixel startUs becomes 2,000,000. An x
     * left of the centre gives a negative startUs.
     */
    override fun onTrackItemDrag(item: TrackItem, columnId: Int, x: Float) {
        trackItemMap.getKey(item)?.let { audio ->
            audio.track = binding.trackView.columnCount - columnId - 1
            val distance = x - screenWidth / 2f
            audio.startUs = (binding.timeLineBar.getTimePerPixel() * distance).toLong()
            (activity as? EditorCallbacks)?.onAudioSelected(
                audio,
                5
            )
        }
    }
}
