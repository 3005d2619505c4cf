/*
 * Edits effects for one item of a multi-item draft: it shows that item's timeline with effect
 * indicators, starts an effect on a long press of an effect tile, ends it on release, undoes the
 * last one and switches between items. Every effect change goes to the host activity through
 * EditorCallbacks.onEffectApplied. That call carries an action code (0 at start, 1 at end, 2 on
 * undo), a time in microseconds and the item index. Position, duration and play state go to the
 * activity-scoped EditorStateViewModel. Arguments are read in onCreate, views are bound in
 * onCreateView, and onViewCreated wires the adapters and assigns shareViewModel last. Anything
 * that touches the view model therefore needs onViewCreated to have run. currentIndex and
 * prevTotalDuration turn item-local timeline time into time on the whole draft.
 */
package effects

import java.util.Locale
import java.util.TimeZone

import app.filter.DraftItemAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.videoeditor.vo.DraftItem
import com.fenvaro.videoeditor.vo.Effect
import com.fenvaro.videoeditor.widget.view.timeline.TimeLineSeekBar
import com.lansosdk.box.LSOMaxValue
import app.editor.ui3.FragmentEffectBinding
import recycler.decor.HorizontalSpacingDecoration
import app.editor2.sumDurationUpTo
import editor2.BackPressFragment
import editor2.EditorCallbacks
import timeline.ThumbnailSegment
import app.gallery.dialog.DateFormatHelper
import app.gallery.dialog.TaggedObserver
import videoeditor.trimmer.videoeffects.glitch.R
import app.editor4.EditorViewModelFactory
import app.editor4.EditorStateViewModel
import androidx.viewbinding.ViewBindings
import java.text.SimpleDateFormat
import java.util.Calendar

class EffectEditFragment : BackPressFragment(), View.OnClickListener,
    TimeLineSeekBar.OnTimeLineProgressChangeListener {

    /**
     * Built by hand in onCreateView, so touching it earlier throws.
     */
    lateinit var binding: FragmentEffectBinding

    /**
     * Assigned at the end of onViewCreated from the activity's store, so the host and other
     * fragments see the same instance.
     */
    lateinit var shareViewModel: EditorStateViewModel

    private lateinit var sourceAdapter: DraftItemAdapter
    /**
     * Index into draftItems of the item being edited; onViewCreated indexes the list with it, so
     * it must be in range.
     */
    var currentIndex = 0
    /**
     * Offset added to the item-local timeline progress to give a position on the whole draft, as
     * in setPosition calls.
     */
    var prevTotalDuration = 0L
    /**
     * True from the long press that starts an effect until an end report in onItemTouchEnd or
     * onPause, so a touch end without a start does nothing.
     */
    var effectPending = false
    /**
     * Set only on user seeks that land within 10_000 µs of the item's end; a new effect then
     * starts at 0, and onResume re-enables the view model on the last item.
     */
    var atTimelineEnd = false
    val handler = Handler(Looper.getMainLooper())
    var draftItems: MutableList<DraftItem> = mutableListOf()
    /**
     * UTC zone makes an elapsed millisecond count starting at 0 format as a duration with no local
     * offset, e.g. 65_000 ms gives "01:05"; updateTimeline can switch its pattern.
     */
    val dateFormatLazy: SimpleDateFormat by lazy { SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") } }
    /**
     * Reused for every label; its time is set to elapsed milliseconds before each format.
     */
    val calendar: Calendar = Calendar.getInstance()

    companion object {
        val TAG = EffectEditFragment::class.java.canonicalName
    }

    /**
     * Holds the effects drawn on the timeline; its last effect is the one closed on release or
     * pause and removed by undo.
     */
    lateinit var coverDecoration: EffectIndicatorDecoration

    /**
     * A missing list argument leaves draftItems empty, and index and offset default to 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            currentIndex = it.getInt("current_index", 0)
            it.getParcelableArrayList<DraftItem>("draft_item_list")?.let { items ->
                draftItems.clear()
                draftItems.addAll(items)
            }
            prevTotalDuration = it.getLong("prev_total_duration", 0L)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Each child is looked up with a required lookup, so a missing id fails here and names the
        // resource.
        val view = inflater.inflate(R.layout.fragment_effect, container, false)
        val groupTimeLine = requireViewByIdCompat<Group>(view, R.id.group_time_line)
        val ibRevoke = requireViewByIdCompat<AppCompatImageButton>(view, R.id.ib_revoke)
        val ivBackArrow = requireViewByIdCompat<AppCompatImageView>(view, R.id.iv_back_arrow)
        val ivClose = requireViewByIdCompat<AppCompatImageView>(view, R.id.iv_close)
        val ivDone = requireViewByIdCompat<AppCompatImageView>(view, R.id.iv_done)
        val ivSources = requireViewByIdCompat<AppCompatImageView>(view, R.id.iv_sources)
        val ivThumb = requireViewByIdCompat<AppCompatImageView>(view, R.id.iv_thumb)
        val layoutSources = requireViewByIdCompat<ConstraintLayout>(view, R.id.layout_sources)
        val rvEffect = requireViewByIdCompat<RecyclerView>(view, R.id.rv_effect)
        val rvSources = requireViewByIdCompat<RecyclerView>(view, R.id.rv_sources)
        val sbTimeLine = requireViewByIdCompat<TimeLineSeekBar>(view, R.id.sb_time_line)
        val tvCurrent = requireViewByIdCompat<AppCompatTextView>(view, R.id.tv_current)
        val tvDuration = requireViewByIdCompat<AppCompatTextView>(view, R.id.tv_duration)
        // Arguments are positional and must follow the binding constructor's order.
        binding = FragmentEffectBinding(
            view as ConstraintLayout,
            groupTimeLine,
            ibRevoke,
            ivBackArrow,
            ivClose,
            ivDone,
            ivSources,
            ivThumb,
            layoutSources,
            rvEffect,
            rvSources,
            sbTimeLine,
            tvCurrent,
            tvDuration
        )
        return binding.root
    }

    // Looks up a required child view and fails with the resource name when it is missing.
    private fun <T : View> requireViewByIdCompat(root: View, id: Int): T {
        val found: View? = ViewBindings.findChildViewById(root, id)
        // T is erased, so the cast is unchecked and only a missing view is reported here.
        @Suppress("UNCHECKED_CAST")
        return found as T?
            ?: throw NullPointerException(
                "Missing required view with ID: " + root.resources.getResourceName(id)
            )
    }

    override fun onResume() {
        super.onResume()
        // Re-enables only when editing the last item after the user seeked to its end, undoing the
        // disable in onProgressChanged.
        if (currentIndex == draftItems.size - 1 && atTimelineEnd) {
            shareViewModel.setEnabled(true)
        }
        // Reports the draft-wide position: item progress plus the offset of the earlier items.
        shareViewModel.setDuration(binding.sbTimeLine.getTimeLineProgress() + prevTotalDuration)
    }

    override fun onPause() {
        super.onPause()
        // If the fragment pauses while an effect is recording, the open effect is closed with
        // action 1 at the current progress, and timeline touch and buttons are restored.
        if (effectPending) {
            binding.sbTimeLine.setTouchEventEnable(true)
            (activity as? EditorCallbacks)?.let {
                val effect = coverDecoration.getLastEffect()
                // With no last effect, effectPending stays true.
                if (effect != null) {
                    it.onEffectApplied(
                        effect,
                        1,
                        binding.sbTimeLine.getTimeLineProgress(),
                        currentIndex
                    )
                    effectPending = false
                }
            }
            binding.ibRevoke.isEnabled = coverDecoration.hasEffects()
            binding.ivSources.isEnabled = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val currentDraftItem = draftItems[currentIndex]
        coverDecoration = EffectIndicatorDecoration(requireContext())
        for (effect in currentDraftItem.effectList) {
            // Effects that start at or after the item's trimmed end are not drawn; with
            // endPositionUs 5_000_000, an effect starting at 5_000_000 is skipped.
            if (effect.displayStartTimeUs >= currentDraftItem.endPositionUs) continue
            coverDecoration.addEffect(effect)
        }
        binding.ibRevoke.isEnabled = coverDecoration.hasEffects()
        binding.sbTimeLine.addItemDecoration(coverDecoration)
        updateTimeline(currentDraftItem)
        binding.sbTimeLine.setOnTimeLineProgressChangeListener(this)

        binding.rvEffect.setHasFixedSize(true)
        val hsd = HorizontalSpacingDecoration(requireContext(), R.dimen.effect_item_padding)
        binding.rvEffect.addItemDecoration(hsd)
        val effectAdapter = EffectListAdapter(requireContext())
        binding.rvEffect.adapter = effectAdapter
        val effectTouchListener =
            EffectTouchListener(requireContext(), object : OnEffectItemListener {
                override fun onItemLongPress(position: Int) {
                    // Once the SDK's layer-effect limit is reached, a toast is shown and no effect
                    // starts.
                    if (coverDecoration.effects.size >= LSOMaxValue.maxLayerEffectCount()) {
                        Toast.makeText(
                            requireContext(),
                            R.string.effect_limit,
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    // Locks the UI while recording: hides sources and disables undo, the sources
                    // button and timeline dragging.
                    setSourcesVisible(false)
                    binding.ibRevoke.isEnabled = false
                    binding.ivSources.isEnabled = false
                    binding.sbTimeLine.setTouchEventEnable(false)
                    (activity as? EditorCallbacks)?.let { callbacks ->
                        effectPending = true
                        // After a seek to the end, the effect starts at 0 instead of at the end.
                        val timeUs =
                            if (atTimelineEnd) 0L else binding.sbTimeLine.getTimeLineProgress()
                        val effectInfo = effectAdapter.effects[position]
                        val effect = Effect(effectInfo.effectType)
                        callbacks.onEffectApplied(
                            effect,
                            0,
                            timeUs,
                            currentIndex
                        )
                        // Added after the start report, so it becomes the last effect that
                        // onItemTouchEnd closes.
                        coverDecoration.addEffect(effect)
                        // The video plays while an effect is being recorded (the editor's
                        // play state, play and hide the play button); onItemTouchEnd pauses it.
                        shareViewModel.setSize(true, false)
                    }
                }

                override fun onItemTouchEnd(position: Int) {
                    if (!effectPending) return
                    // Touch comes back before the end report, so the effect closes at whatever
                    // progress playback reached.
                    binding.sbTimeLine.setTouchEventEnable(true)
                    shareViewModel.setSize(false, true)
                    (activity as? EditorCallbacks)?.let { callbacks ->
                        val effect = coverDecoration.getLastEffect()
                        if (effect != null) {
                            val timeUs = binding.sbTimeLine.getTimeLineProgress()
                            // If progress still equals the effect's start, the end is pushed
                            // 100_000 µs later so the effect is not empty: start 2_000_000 ends at
                            // 2_100_000.
                            val appliedTimeUs =
                                if (effect.originStartTimeUs == timeUs) timeUs + 100_000L else timeUs
                            callbacks.onEffectApplied(
                                effect,
                                1,
                                appliedTimeUs,
                                currentIndex
                            )
                            effectPending = false
                        }
                    }
                    binding.ibRevoke.isEnabled = coverDecoration.hasEffects()
                    binding.ivSources.isEnabled = true
                }

                // A plain tap only closes the sources panel and applies nothing.
                override fun onItemClick(position: Int) {
                    setSourcesVisible(false)
                }
            })
        binding.rvEffect.addOnItemTouchListener(effectTouchListener)

        binding.rvSources.setHasFixedSize(true)
        val horizontalSpacingDecoration = HorizontalSpacingDecoration(requireContext())
        binding.rvSources.addItemDecoration(horizontalSpacingDecoration)
        sourceAdapter = DraftItemAdapter(requireContext(), draftItems, currentIndex)
        binding.rvSources.adapter = sourceAdapter
        sourceAdapter.setOnItemClickListener(
            object : DraftItemAdapter.OnItemClickListener {
                // Switching items recomputes the offset, rebuilds the timeline and indicators,
                // moves the draft position 50_000 µs into the new item and scrolls to 0. For
                // example, an offset of 8_000_000 gives a position of 8_050_000. currentIndex is
                // set first because updateTimeline reads it.
                override fun onItemClick(item: DraftItem, position: Int) {
                    currentIndex = position
                    prevTotalDuration = draftItems.sumDurationUpTo(position)
                    updateTimeline(item)
                    coverDecoration.effects.clear()
                    for (effect in item.effectList) {
                        if (effect.displayStartTimeUs >= item.endPositionUs) continue
                        coverDecoration.addEffect(effect)
                    }
                    binding.sbTimeLine.invalidateItemDecorations()
                    shareViewModel.setPosition(prevTotalDuration + 50_000)
                    binding.sbTimeLine.scrollToTime(0)

                    currentIndex = position
                    prevTotalDuration = draftItems.sumDurationUpTo(position)
                    updateTimeline(item)
                    coverDecoration.effects.clear()
                    for (effect in item.effectList) {
                        if (effect.displayStartTimeUs >= item.endPositionUs) continue
                        coverDecoration.addEffect(effect)
                    }
                    // Redraws the row at lastSelected and the newly selected row so the highlight
                    // moves.
                    sourceAdapter.selectedIndex = position
                    sourceAdapter.notifyItemChanged(sourceAdapter.lastSelected)
                    sourceAdapter.notifyItemRangeChanged(position, 1, null)

                    // Resets the current-time label to zero to match the scroll to 0.
                    calendar.timeInMillis = 0L
                    DateFormatHelper.setFormattedDate(calendar, getDateFormat(), binding.tvCurrent)
                    setSourcesVisible(false)
                    binding.ibRevoke.isEnabled = coverDecoration.hasEffects()
                }
            }
        )
        // With one item or none there is nothing to switch to, so the sources button is hidden.
        binding.ivSources.visibility =
            if (draftItems.size <= 1) View.GONE
            else View.VISIBLE
        binding.ibRevoke.setOnClickListener(this)
        binding.ivBackArrow.setOnClickListener(this)
        binding.ivSources.setOnClickListener(this)
        binding.ivClose.setOnClickListener(this)
        binding.ivDone.setOnClickListener(this)

        shareViewModel =
            ViewModelProvider(
                requireActivity(),
                EditorViewModelFactory()
            )[EditorStateViewModel::class.java]
        // The observer receives this fragment and is tied to the view's lifecycle.
        shareViewModel.durationValue.observe(viewLifecycleOwner, TaggedObserver(this))
    }

    override fun onSeekStart(seekBar: TimeLineSeekBar) {
        // While dragging, the view model gets (false, false); on release it gets (false, true),
        // the same as an effect touch end.
        shareViewModel.setSize(false, false)
    }

    override fun onSeekEnd(seekBar: TimeLineSeekBar) {
        shareViewModel.setSize(false, true)
    }

    override fun onBackPressed() {
        (activity as? EditorCallbacks)?.onFilterSelected(R.id.tv_effect)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Undo reports the last effect with action 2 at the current progress, then drops it
            // from the decoration and redraws; the button is disabled once none remain.
            R.id.ib_revoke -> {
                (activity as? EditorCallbacks)?.let { callbacks ->
                    val effect = coverDecoration.getLastEffect()
                    if (effect != null) {
                        val timeUs = binding.sbTimeLine.getTimeLineProgress()
                        callbacks.onEffectApplied(
                            effect,
                            2,
                            timeUs,
                            currentIndex
                        )
                        coverDecoration.effects.removeLast()
                        binding.sbTimeLine.invalidateItemDecorations()
                        binding.ibRevoke.isEnabled = coverDecoration.hasEffects()
                    }
                }
            }

            R.id.iv_back_arrow -> {
                setSourcesVisible(false)
            }

            R.id.iv_sources -> {
                setSourcesVisible(true)
            }

            R.id.iv_close -> {
                (activity as? EditorCallbacks)?.onFilterSelected(R.id.tv_effect)
            }

            R.id.iv_done -> {
                (activity as? EditorCallbacks)?.onItemRemoved(R.id.tv_effect)
            }
        }
    }

    private fun getDateFormat(): SimpleDateFormat = dateFormatLazy

    /**
     * The sources panel and timeline group take turns; INVISIBLE keeps the timeline's layout space
     * while the panel shows.
     */
    private fun setSourcesVisible(isVisible: Boolean) {
        if (isVisible) {
            binding.layoutSources.visibility = View.VISIBLE
            binding.groupTimeLine.visibility = View.INVISIBLE
        } else {
            binding.layoutSources.visibility = View.GONE
            binding.groupTimeLine.visibility = View.VISIBLE
        }
    }

    private fun updateTimeline(item: DraftItem) {
        // The timeline holds just the current item as one segment between its trimmed start and
        // end, tagged with currentIndex.
        binding.sbTimeLine.setTimeLines(mutableListOf(
            ThumbnailSegment(
                path = item.path,
                mimeType = item.mimeType,
                parentPosition = currentIndex,
                startUs = item.startPositionUs,
                endUs = item.endPositionUs
            )
        ))

        val duration = binding.sbTimeLine.getTimeLineTotalDuration()
        // applyPattern changes the shared lazy formatter, so later current-time labels use the
        // same pattern.
        getDateFormat().applyPattern(
            if (duration > 3_600_000_000L) "HH:mm:ss"                   // > 1 hour: HH:mm:ss
            else "mm:ss"
        )

        calendar.timeInMillis = 0L
        DateFormatHelper.setFormattedDate(calendar, getDateFormat(), binding.tvCurrent)
        // Microseconds to milliseconds: 90_000_000 µs becomes 90_000 ms and shows "01:30".
        calendar.timeInMillis = duration / 1000
        DateFormatHelper.setFormattedDate(calendar, getDateFormat(), binding.tvDuration)
    }

    override fun onProgressChanged(
        seekBar: TimeLineSeekBar,
        timeUs: Long,
        fromUser: Boolean
    ) {
        // Only user moves change state; programmatic progress updates are ignored.
        if (fromUser) {
            val totalDuration = binding.sbTimeLine.getTimeLineTotalDuration()
            // With a total of 10_000_000, a timeUs of 9_995_000 counts as the end.
            atTimelineEnd = (timeUs >= totalDuration - 10_000L)

            // Disabled while the user seeks on the last item; onResume re-enables it only when at
            // the end.
            if (currentIndex == draftItems.size - 1) {
                shareViewModel.setEnabled(false)
            }
            // Nudges 50_000 µs away from the nearer edge: in the first half it adds, in the second
            // it subtracts. With an offset of 4_000_000, a total of 10_000_000 and a timeUs of
            // 9_990_000, the result is 13_940_000.
            shareViewModel.setPosition(prevTotalDuration + timeUs +
                    if (timeUs < totalDuration / 2) 50_000
                    else -50_000)

            // The label shows microseconds converted to milliseconds through the shared calendar.
            calendar.timeInMillis = timeUs / 1000
            DateFormatHelper.setFormattedDate(calendar, getDateFormat(), binding.tvCurrent)
        }
    }
}
