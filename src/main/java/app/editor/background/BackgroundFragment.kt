/*
 * A panel that lets the user give one clip in a list of draft items a background color or blur,
 * and scrub within that clip. onCreate reads the clip list, the selected index and the summed
 * length of the earlier clips from the arguments. onViewCreated fills the time labels, the color
 * row and the clip row, then wires the listeners. Choosing a clip recomputes its duration, offset
 * and color, and seek bar drags turn progress into an absolute timeline position sent to an
 * activity-scoped EditorStateViewModel. Close, done, blur and back are forwarded to the host
 * activity only when it implements EditorCallbacks.
 */
package app.editor.background

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.db.ColorPickListener
import app.editor.adapter.ColorAdapter
import app.editor.ui3.ProviderFactory
import app.editor2.sumDurationUpTo
import app.editor4.EditorStateViewModel
import app.editor4.EditorViewModelFactory
import app.filter.DraftItemAdapter
import app.gallery.dialog.DateFormatHelper
import app.gallery.dialog.TaggedObserver
import com.fenvaro.videoeditor.vo.DraftItem
import editor2.BackPressFragment
import editor2.EditorCallbacks
import recycler.decor.HorizontalSpacingDecoration
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import videoeditor.trimmer.videoeffects.glitch.R

class BackgroundFragment : BackPressFragment(), View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    companion object {
        @JvmField
        val TAG = BackgroundFragment::class.java.canonicalName
    }

    private lateinit var binding: ProviderFactory
    // The background panel's views in the binding's slots (kind 0).
    private val blurView get() = binding.leftView as AppCompatImageView
    private val closeView get() = binding.rightView as AppCompatImageView
    private val doneView get() = binding.extraView as AppCompatImageView
    private val colorList get() = binding.listView as RecyclerView
    private val sourceList get() = binding.trackView as RecyclerView
    val progressBar get() = binding.seekBar as AppCompatSeekBar
    val currentText get() = binding.durationText as AppCompatTextView
    private val durationText get() = binding.timeText as AppCompatTextView
    private lateinit var adapter: ColorAdapter
    lateinit var shareViewModel: EditorStateViewModel
    var currentIndex = 0
    var currentDuration = 0L
    var prevTotalDuration = 0L
    /**
     * UTC is used so that an epoch-based instant formats as an elapsed time with no local offset:
     * epoch 0 prints as 00:00.
     */
    val timeFormat: SimpleDateFormat by lazy { SimpleDateFormat().apply { timeZone = TimeZone.getTimeZone("UTC") } }
    val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
    var draftItems: List<DraftItem> = ArrayList()
    /**
     * Starts as opaque black. Int.MIN_VALUE is used elsewhere in this class to mark blur instead
     * of a color.
     */
    private var currentColor = 0xFF000000.toInt()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            draftItems = it.getParcelableArrayList("draft_item_list") ?: ArrayList()
            prevTotalDuration = it.getLong("prev_total_duration", 0)
            currentIndex = it.getInt("current_index", 0)
            // The index is checked before use. If the list is empty or the index is out of range,
            // the color stays black and the duration stays 0.
            if (draftItems.isNotEmpty() && currentIndex in draftItems.indices) {
                val item = draftItems[currentIndex]
                currentColor = item.backgroundColor
                // For example, a clip from 2_000_000 to 7_000_000 gives 5_000_000 µs, which is 5
                // s.
                currentDuration = item.endPositionUs - item.startPositionUs
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_background, container, false)
        // Fails at once, naming the missing resource, rather than returning null into the binding.
        fun <T : View> findRequiredView(id: Int): T = root.findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
        binding = ProviderFactory(
            root as ConstraintLayout,
            findRequiredView<AppCompatImageView>(R.id.iv_blur),
            findRequiredView<AppCompatImageView>(R.id.iv_close),
            findRequiredView<AppCompatImageView>(R.id.iv_done),
            findRequiredView<RecyclerView>(R.id.rv_bg),
            findRequiredView<RecyclerView>(R.id.rv_sources),
            findRequiredView<AppCompatSeekBar>(R.id.sb_progress),
            findRequiredView<AppCompatTextView>(R.id.tv_background),
            findRequiredView<AppCompatTextView>(R.id.tv_current),
            findRequiredView<AppCompatTextView>(R.id.tv_duration)
        )
        return binding.root as View
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // durations are in microseconds; the calendar takes milliseconds
        timeFormat.applyPattern(if (currentDuration > 3600 * 1000000L) "HH:mm:ss" else "mm:ss")

        // The current-time label always starts at zero.
        calendar.timeInMillis = 0L
        DateFormatHelper.setFormattedDate(calendar, timeFormat, currentText)

        // Dividing by 1000 turns µs into ms: 5_000_000 becomes 5000 ms, shown as 00:05.
        calendar.timeInMillis = currentDuration / 1000
        DateFormatHelper.setFormattedDate(calendar, timeFormat, durationText)

        // Progress is read as a fraction of max in onProgressChanged, so the large max gives fine
        // steps across the clip.
        progressBar.max = Int.MAX_VALUE

        colorList.setHasFixedSize(true)
        colorList.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        colorList.itemAnimator = DefaultItemAnimator()

        adapter = ColorAdapter(requireContext())
        colorList.adapter = adapter
        // Shows the clip's stored color, or selects blur when the stored value is Int.MIN_VALUE.
        selectColor(currentColor)

        adapter.listener = ColorPickListener(binding, this)

        sourceList.setHasFixedSize(true)
        sourceList.addItemDecoration(HorizontalSpacingDecoration(requireContext()))
        val draftItemAdapter = DraftItemAdapter(requireContext(), draftItems, currentIndex)
        sourceList.adapter = draftItemAdapter
        draftItemAdapter.setOnItemClickListener(object : DraftItemAdapter.OnItemClickListener {
            override fun onItemClick(draftItem: DraftItem, position: Int) {
                currentIndex = position
                currentDuration = draftItem.endPositionUs - draftItem.startPositionUs
                currentColor = draftItem.backgroundColor
                // The offset for the newly chosen clip comes from sumDurationUpTo. It is added to
                // every position sent to the view model.
                prevTotalDuration = draftItems.sumDurationUpTo(position)

                // This repeats the label setup from onViewCreated, because the new clip may cross
                // the one-hour threshold.
                timeFormat.applyPattern(if (currentDuration > 3600 * 1000000L) "HH:mm:ss" else "mm:ss")

                calendar.timeInMillis = 0L
                DateFormatHelper.setFormattedDate(calendar, timeFormat, currentText)

                calendar.timeInMillis = currentDuration / 1000
                DateFormatHelper.setFormattedDate(calendar, timeFormat, durationText)

                // The progress is set from code, so fromUser is false and onProgressChanged sends
                // no position for this reset.
                progressBar.progress = 0
                // This seeks 50_000 µs (50 ms) past the chosen clip's offset.
                shareViewModel.setPosition(prevTotalDuration + 50_000)

                selectColor(currentColor)
            }
        })

        progressBar.setOnSeekBarChangeListener(this)
        blurView.setOnClickListener(this)
        closeView.setOnClickListener(this)
        doneView.setOnClickListener(this)

        // The view model is assigned only after the listeners above are registered. They use it
        // only on user input, which arrives after this method returns.
        shareViewModel = ViewModelProvider(
            requireActivity(),
            EditorViewModelFactory()
        )[EditorStateViewModel::class.java]
        shareViewModel.durationValue.observe(viewLifecycleOwner, TaggedObserver(this))
    }

    /**
     * Back does the same as the close button.
     */
    override fun onBackPressed() {
        (activity as? EditorCallbacks)?.onFilterSelected(R.id.tv_background)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> (activity as? EditorCallbacks)?.onFilterSelected(
                R.id.tv_background
            )
            // Done reports onItemRemoved, while close and back report onFilterSelected, all with
            // the same panel id.
            R.id.iv_done -> (activity as? EditorCallbacks)?.onItemRemoved(
                R.id.tv_background
            )
            // Blur clears the adapter's color selection with -1 and reports Int.MIN_VALUE for the
            // current clip, the same marker that selectColor treats as blur.
            R.id.iv_blur -> {
                adapter.setSelectedColorIndex(-1)
                blurView.isSelected = true
                (activity as? EditorCallbacks)?.onPositionChanged(
                    currentIndex,
                    Int.MIN_VALUE
                )
            }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            // The bar fraction is scaled to the clip length. With progress at half of
            // Int.MAX_VALUE and a 5_000_000 µs clip, time is about 2_500_000 µs.
            val time = (progress.toFloat() / seekBar.max * currentDuration.toFloat()).toLong()
            // Adding the earlier clips' total turns the time within the clip into a position on
            // the whole timeline.
            shareViewModel.setPosition(prevTotalDuration + time)

            // The label shows the time within the clip only: 2_500_000 µs becomes 2500 ms, shown
            // as 00:02.
            calendar.timeInMillis = time / 1000
            DateFormatHelper.setFormattedDate(calendar, timeFormat, currentText)
        }
    }

    /**
     * A drag start sends setSize(false, false), and the drag end sends setSize(false, true).
     */
    override fun onStartTrackingTouch(bar: SeekBar) {
        shareViewModel.setSize(false, false)
    }

    override fun onStopTrackingTouch(bar: SeekBar) {
        shareViewModel.setSize(false, true)
    }

    /**
     * Int.MIN_VALUE marks blur. Any other value is passed to the adapter, which selects the
     * matching color, and the blur button is unmarked.
     */
    private fun selectColor(color: Int) {
        if (color == Int.MIN_VALUE) {
            blurView.isSelected = true
            adapter.setSelectedColorIndex(-1)
        } else {
            blurView.isSelected = false
            adapter.selectColorFromHex(color)
        }
    }
}
