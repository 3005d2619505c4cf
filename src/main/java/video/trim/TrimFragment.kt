/*
 * Shows a trim panel for one video clip. It reads the clip's source window, current selection and
 * play time from the fragment arguments, and if the source end is missing it takes it from the
 * media asset. The selection is mirrored onto a range bar, a playback seek bar and three time
 * labels. Dragging either control updates the labels and sends playback positions and setSize
 * calls to the activity-scoped EditorStateViewModel. Tabs switch the range mode, and Done sends
 * the absolute start, end and mode to a host that implements EditorCallbacks.
 */
package video.trim

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.editor.ui3.ProviderFactory
import app.editor4.EditorStateViewModel
import app.editor4.EditorViewModelFactory
import app.gallery.dialog.DateFormatHelper
import app.gallery.dialog.TaggedObserver
import com.fenvaro.videoeditor.widget.view.RangeSeekBar
import com.fenvaro.videoeditor.widget.view.VideoThumbnailView
import com.google.android.material.tabs.TabLayout
import com.lansosdk.box.LSOAsset
import editor2.BackPressFragment
import editor2.EditorCallbacks
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import videoeditor.trimmer.videoeffects.glitch.R
import tasks.ExportRunnable

/**
 * All times here are divided by 1000 before they reach Calendar, so they are microseconds. The
 * range bar and the seek bar hold offsets from sourceStartTime, so values are shifted by that
 * start on the way in and out.
 */
class TrimFragment : BackPressFragment(), View.OnClickListener {
    /**
     * This is the denominator of every seek-bar ratio, so a zero value turns those ratios into
     * infinity or NaN.
     */
    internal var sourceDuration: Long = 0
    private var startTime: Long = 0
    /**
     * Long.MIN_VALUE means the argument was not given. onViewCreated fills it from the asset only
     * inside the branch where sourceEndTime is also unresolved.
     */
    internal var endTime = Long.MIN_VALUE

    private var sourceStartTime: Long = 0
    private var sourceEndTime = Long.MIN_VALUE

    /**
     * This offset is added to every position sent to the view model and subtracted from
     * currentPlayTime. Range values stay local to this clip while positions are on the wider
     * timeline.
     */
    internal var prevTotalDuration: Long = 0
    private var currentPlayTime: Long = 0
    internal lateinit var shareViewModel: EditorStateViewModel

    /**
     * One scratch Calendar serves every label. Each assignment to timeInMillis must be followed by
     * its format call before the next assignment.
     */
    @JvmField
    internal val calendar: Calendar = Calendar.getInstance()

    @JvmField
    internal var dataSourcePath: String = ""

    companion object {
        @JvmField
        val TAG: String = TrimFragment::class.java.canonicalName as String
    }

    internal lateinit var binding: ProviderFactory

    // The trim panel's views in the binding's slots (kind 1).
    private val closeView get() = binding.leftView as AppCompatImageView
    private val doneView get() = binding.rightView as AppCompatImageView
    internal val seekBar get() = binding.seekBar as AppCompatSeekBar
    internal val rangeSeekBar get() = binding.extraView as RangeSeekBar
    private val tabTrim get() = binding.listView as TabLayout
    private val rangeText get() = binding.titleText as AppCompatTextView
    private val selectedText get() = binding.durationText as AppCompatTextView
    private val totalText get() = binding.timeText as AppCompatTextView
    private val thumbView get() = binding.trackView as VideoThumbnailView

    /**
     * The GMT+0 zone makes a millisecond count format as elapsed time rather than local clock
     * time; 75,000 ms prints 01:15.
     */
    private val lazyDateFormat by lazy {
        SimpleDateFormat("mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT+0") }
    }

    internal val dateFormat: SimpleDateFormat
        get() = lazyDateFormat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            dataSourcePath = args.getString("data_source_path", "")
            startTime = args.getLong("start_time", 0)
            endTime = args.getLong("end_time", Long.MIN_VALUE)
            sourceStartTime = args.getLong("source_start_time", 0)
            sourceEndTime = args.getLong("source_end_time", Long.MIN_VALUE)
            prevTotalDuration = args.getLong("prev_total_duration", 0)
            currentPlayTime = args.getLong("current_play_time", 0)
            // This is computed from the arguments; onViewCreated recomputes it when the end
            // time is resolved from the asset.
            sourceDuration = sourceEndTime - sourceStartTime
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is inflated with attachToRoot false because the fragment system attaches the
        // returned root itself.
        layoutInflater.inflate(R.layout.fragment_edit_video_trim, container, false)
            .let {
                // Every child is required; a missing one fails with its resource name
                fun <T : View> View.requireChild(id: Int): T =
                    findViewById<T>(id)
                        ?: throw NullPointerException("Missing required view with ID: ".plus(resources.getResourceName(id)))

                binding = ProviderFactory(
                    it as ConstraintLayout,
                    it.requireChild<AppCompatImageView>(R.id.iv_close),
                    it.requireChild<AppCompatImageView>(R.id.iv_done),
                    it.requireChild<AppCompatSeekBar>(R.id.sb_progress),
                    it.requireChild<RangeSeekBar>(R.id.sb_range),
                    it.requireChild<TabLayout>(R.id.tab_trim),
                    it.requireChild<AppCompatTextView>(R.id.tv_duration_range),
                    it.requireChild<AppCompatTextView>(R.id.tv_duration_selected),
                    it.requireChild<AppCompatTextView>(R.id.tv_total_duration),
                    it.requireChild<VideoThumbnailView>(R.id.video_thumb_view)
                )
                // This returns from onCreateView directly, from inside the inline let block.
                return binding.root as View
            }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The asset is read only when no source end was passed. If reading fails, the stack trace
        // is logged and the method returns before any label or listener is set up.
        if (sourceEndTime == Long.MIN_VALUE) {
            try {
                val asset = LSOAsset(dataSourcePath)
                sourceEndTime = asset.durationUs
                sourceDuration = sourceEndTime - sourceStartTime
                if (endTime == Long.MIN_VALUE) {
                    endTime = sourceEndTime
                }
            } catch (error: Exception) {
                error.printStackTrace()
                return
            }
        }
        thumbView.loadVideo(dataSourcePath, sourceStartTime, sourceEndTime)
        rangeSeekBar.apply {
            maxProgress = sourceDuration
            // In the microsecond units used here, 1,000,000 is one second of minimum selection.
            minRangeProgress = 1000000
            // Say the source runs 2,000,000 to 12,000,000 and the selection 4,000,000 to
            // 9,000,000. Then max is 10,000,000, left is 2,000,000 and right is 7,000,000.
            setLeftProgress(startTime - sourceStartTime, true)
            setRightProgress(endTime - sourceStartTime, true)
        }
        // HOUR_IN_MILLIS * 1000 is one hour in microseconds, so the hours pattern is used only for
        // windows longer than an hour.
        dateFormat.applyPattern(if (sourceDuration > DateUtils.HOUR_IN_MILLIS * 1000) "HH:mm:ss" else "mm:ss")
        calendar.timeInMillis = (endTime - startTime) / 1000
        DateFormatHelper.setFormattedDate(calendar, dateFormat, selectedText)
        calendar.timeInMillis = sourceDuration / 1000
        totalText.text = getString(R.string.video_time_total_time) + " " + dateFormat.format(calendar.timeInMillis)

        calendar.timeInMillis = (startTime - sourceStartTime) / 1000
        val startSelected = dateFormat.format(calendar.time)
        calendar.timeInMillis = (endTime - sourceStartTime) / 1000
        val timeSelected = dateFormat.format(calendar.time)
        rangeText.text = "$startSelected/$timeSelected"
        // A maximum of Int.MAX_VALUE gives fine resolution. Every conversion is a ratio of an
        // offset to sourceDuration.
        seekBar.max = Int.MAX_VALUE
        // Subtracting prevTotalDuration turns the play time into time within this clip, and the
        // start offset is then added. With a start offset of 2,000,000, play time 31,000,000, prev
        // 30,000,000 and duration 10,000,000, the ratio is 3,000,000/10,000,000, so progress is
        // 0.3 of max.
        seekBar.progress = (seekBar.max * ((startTime - sourceStartTime + (currentPlayTime - prevTotalDuration)).toFloat() / sourceDuration)).toInt()

        // The provider is keyed to the activity, so every caller that asks through the same
        // activity gets the same instance.
        shareViewModel = ViewModelProvider(requireActivity(), EditorViewModelFactory()).get(EditorStateViewModel::class.java)
        // The observer is bound to viewLifecycleOwner, so it is removed when this view is
        // destroyed.
        shareViewModel.durationValue.observe(viewLifecycleOwner, TaggedObserver(this))
        val handler = Handler(Looper.getMainLooper())
        // ExportRunnable is given this fragment and runs on the main thread 150 ms later, after
        // the listeners below are attached.
        handler.postDelayed(ExportRunnable(this), 150)

        closeView.setOnClickListener(this)
        doneView.setOnClickListener(this)
        rangeSeekBar.setOnRangeChangedListener(object : RangeSeekBar.OnRangeChangedListener {
            // The label prints the left value first, then the right.
            override fun onLeftChanged(rangeSeekBar: RangeSeekBar, progress: Long) {
                seekBar.progress = (seekBar.max * (progress.toFloat() / sourceDuration)).toInt()
                calendar.timeInMillis = rangeSeekBar.rightProgress / 1000
                val startSelected = dateFormat.format(calendar.time)
                calendar.timeInMillis = progress / 1000
                val timeSelected = dateFormat.format(calendar.time)
                rangeText.text = "$timeSelected/$startSelected"
                shareViewModel.setSize(false, false)
                // The left-edge position is moved 50,000 past the edge, the same nudge the seek
                // bar applies at zero and at the left boundary.
                shareViewModel.setPosition(prevTotalDuration + progress + 50000)
                // With duration 10,000,000, left 1,000,000 and right 7,000,000, mode 101 shows
                // 4,000,000 (the part outside the range) and mode 100 shows 6,000,000.
                if (rangeSeekBar.mode == 101) {
                    calendar.timeInMillis = (sourceDuration - rangeSeekBar.rightProgress + progress) / 1000
                } else {
                    calendar.timeInMillis = (rangeSeekBar.rightProgress - progress) / 1000
                }
                DateFormatHelper.setFormattedDate(calendar, dateFormat, selectedText)
            }
            override fun onRightChanged(rangeSeekBar: RangeSeekBar, progress: Long) {
                seekBar.progress = (seekBar.max * (progress.toFloat() / sourceDuration)).toInt()
                calendar.timeInMillis = rangeSeekBar.leftProgress / 1000
                val startSelected = dateFormat.format(calendar.time)
                calendar.timeInMillis = progress / 1000
                val timeSelected = dateFormat.format(calendar.time)
                rangeText.text = "$startSelected/$timeSelected"
                shareViewModel.setSize(false, false)
                // Unlike the left handle, the right handle's position is sent with no nudge.
                shareViewModel.setPosition(prevTotalDuration + progress)
                if (rangeSeekBar.mode == 101) {
                    calendar.timeInMillis = (sourceDuration - progress + rangeSeekBar.leftProgress) / 1000
                } else {
                    calendar.timeInMillis = (progress - rangeSeekBar.leftProgress) / 1000
                }
                DateFormatHelper.setFormattedDate(calendar, dateFormat, selectedText)
            }
            override fun onStopTrackingTouch(rangeSeekBar: RangeSeekBar) {
                // The end of a range drag calls setSize(false, true), the same call the seek bar
                // makes when its drag ends.
                shareViewModel.setSize(false, true)
            }
        })
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // This turns seek progress back into a source offset, the reverse of the ratio
                    // used to set progress.
                    val value = ((progress.toFloat() / seekBar.max) * sourceDuration).toLong()
                    if (rangeSeekBar.mode == 101) {
                        // In mode 101 a value strictly inside the range snaps the bar to the left
                        // edge and sends nothing. Setting progress in code calls back with
                        // fromUser false, so the snap does not loop.
                        if (value > rangeSeekBar.leftProgress && value < rangeSeekBar.rightProgress) {
                            seekBar.progress = (seekBar.max * (rangeSeekBar.leftProgress.toFloat() / sourceDuration)).toInt()
                            return
                        }
                        // Only a value of exactly zero gets the 50,000 nudge.
                        shareViewModel.setPosition(prevTotalDuration + value + if (value != 0L) 0 else 50000)
                    } else {
                        if (value < rangeSeekBar.leftProgress) { // Cannot be less than left limit
                            seekBar.progress = (seekBar.max * (rangeSeekBar.leftProgress.toFloat() / sourceDuration)).toInt()
                        } else if (value > rangeSeekBar.rightProgress) { // Cannot be greater than right limit
                            seekBar.progress = (seekBar.max * (rangeSeekBar.rightProgress.toFloat() / sourceDuration)).toInt()
                        } else {
                            // The checks above guarantee the value lies between left and right
                            // here. Only a value equal to an edge is nudged 50,000 inward: forward
                            // at the left edge, backward at the right edge.
                            shareViewModel.setPosition(prevTotalDuration + value + if (value <= rangeSeekBar.leftProgress) 50000 else if (value >= rangeSeekBar.rightProgress) -50000 else 0)
                        }
                    }
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                shareViewModel.setSize(false, false)
            }
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                shareViewModel.setSize(false, true)
            }
        })
        tabTrim.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                shareViewModel.setSize(false, true)
                // Mode 101 keeps the parts outside the selected range, mode 100 keeps the range itself
                rangeSeekBar.mode = if (tab.position == 1) 101 else 100
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    @SuppressLint("NonConstantResourceId")
    override fun onBackPressed() {
        val host = this.activity
        if (host is EditorCallbacks) {
            host.onFilterSelected(R.id.tv_cut)
        }
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_close -> {
                val host = this.activity
                if (host is EditorCallbacks) {
                    host.onFilterSelected(R.id.tv_cut)
                }
            }
            R.id.iv_done -> {
                val host = this.activity
                if (host is EditorCallbacks) {
                    // These locals shadow the fields of the same name. Adding sourceStartTime
                    // turns range offsets back into source times, and the fields stay unchanged.
                    val startTime = sourceStartTime + rangeSeekBar.leftProgress
                    val endTime = sourceStartTime + rangeSeekBar.rightProgress
                    // The trim is reported to the activity before the cut panel is removed.
                    host.onTrimChanged(startTime, endTime, rangeSeekBar.mode)
                    host.onItemRemoved(R.id.tv_cut)
                }
            }
        }
    }
}
