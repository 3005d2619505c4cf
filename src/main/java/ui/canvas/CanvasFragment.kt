/*
 * Drives an editor panel for a layer's canvas framing: a radio group picks no frame, full, or one
 * of two side placements, a scale slider sets the layer's size, and a progress slider scrubs
 * through a clip. onCreate reads the location code, position state, scale range and durations from
 * the arguments. onCreateView builds the binding, and onViewCreated turns those values into
 * control states before any listener is attached. Choices are reported to the host activity
 * through EditorCallbacks when it implements it, while scrubbing goes to an EditorStateViewModel
 * shared at activity scope.
 */
package ui.canvas

import androidx.core.content.ContextCompat

import java.util.Locale
import java.util.TimeZone

import java.text.SimpleDateFormat

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.editor.ui3.AudioTrackBinding
import com.fenvaro.photos.imageprocs.crop.CropRatio
import com.fenvaro.videoeditor.widget.view.CenterStartSeekBar
import editor2.BackPressFragment
import editor2.EditorCallbacks
import app.gallery.dialog.DateFormatHelper
import app.gallery.dialog.TaggedObserver
import numbers.Interpolation
import app.editor4.EditorStateViewModel
import app.editor4.EditorViewModelFactory
import androidx.viewbinding.ViewBindings
import java.util.Calendar
import videoeditor.trimmer.videoeffects.glitch.R

/**
 * Serves as the click listener for both icons, the checked-change listener for the frame group and
 * the seek listener for the progress bar; the scale bar gets its own anonymous listener.
 */
class CanvasFragment : BackPressFragment(), View.OnClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Scale bounds used by the slider mapping; onCreate may replace them from layer_scale_range.
     */
    private var scaleDefault = 1.0f
    private var scaleMin = 0.7f
    private var scaleMax = 1.3f
    lateinit var binding: AudioTrackBinding
    /**
     * Lazy, so the formatter is built on first use; UTC makes a millisecond count of 0 print as
     * zero time instead of being shifted by the device's zone.
     */
    val dateFormat = lazy { SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") } }
    val calendar: Calendar = Calendar.getInstance()
    /**
     * Clip length in microseconds, divided by 1000 before use as milliseconds; prevTotalDuration
     * is added to positions in the same unit.
     */
    var totalDuration: Long = 0
    var prevTotalDuration: Long = 0
    /**
     * -1002 matches none of the location codes handled in onViewCreated, so without this argument
     * no frame button starts checked.
     */
    private var layerLocation: Int = -1002
    /**
     * -1 selects the top/bottom layout and 1 the left/right layout; any other value disables the
     * side buttons.
     */
    private var layerPositionState = 0
    private var layerScale = 1.0f
    lateinit var shareViewModel: EditorStateViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            totalDuration = bundle.getLong("total_duration", 0L)
            prevTotalDuration = bundle.getLong("prev_total_duration", 0L)
            layerLocation = bundle.getInt("layer_location", -1002)
            layerPositionState = bundle.getInt("layer_position_state", 0)
            val ratioVal = bundle.getString("crop_ratio", CropRatio.Free.name)
            CropRatio.valueOf(ratioVal)
            // Array order is max, default, min; it needs at least three entries or the indexing
            // throws.
            val scaleRanges = bundle.getFloatArray("layer_scale_range") ?: floatArrayOf(1.3f, 1.0f, 0.7f)
            scaleMax = scaleRanges[0]
            scaleDefault = scaleRanges[1]
            scaleMin = scaleRanges[2]
            layerScale = scaleDefault
            layerScale = bundle.getFloat("layer_scale", 1f)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_canvas, container, false)
        // id of the view being looked up, reported if it is missing
        var id = R.id.iv_close
        // Each lookup records its id first, so a missing view makes return@run leave the block
        // with id naming that view and fall through to the throw; when all views are found, root
        // is returned from inside the block.
        run {
            val ivClose = ViewBindings.findChildViewById<AppCompatImageView>(root, R.id.iv_close) ?: return@run
            id = R.id.iv_done
            val ivDone = ViewBindings.findChildViewById<AppCompatImageView>(root, R.id.iv_done) ?: return@run
            id = R.id.rb_full
            val rbFull = ViewBindings.findChildViewById<AppCompatRadioButton>(root, R.id.rb_full) ?: return@run
            id = R.id.rb_left
            val rbLeft = ViewBindings.findChildViewById<AppCompatRadioButton>(root, R.id.rb_left) ?: return@run
            id = R.id.rb_no_frame
            val rbNoFrame = ViewBindings.findChildViewById<AppCompatRadioButton>(root, R.id.rb_no_frame) ?: return@run
            id = R.id.rb_right
            val rbRight = ViewBindings.findChildViewById<AppCompatRadioButton>(root, R.id.rb_right) ?: return@run
            id = R.id.rg_frame
            val rgFrame = ViewBindings.findChildViewById<RadioGroup>(root, R.id.rg_frame) ?: return@run
            id = R.id.sb_progress
            val sbProgress = ViewBindings.findChildViewById<AppCompatSeekBar>(root, R.id.sb_progress) ?: return@run
            id = R.id.sb_scale
            val sbScale = ViewBindings.findChildViewById<CenterStartSeekBar>(root, R.id.sb_scale) ?: return@run
            id = R.id.tv_canvas
            val tvCanvas = ViewBindings.findChildViewById<AppCompatTextView>(root, R.id.tv_canvas) ?: return@run
            id = R.id.tv_current
            val tvCurrent = ViewBindings.findChildViewById<AppCompatTextView>(root, R.id.tv_current) ?: return@run
            id = R.id.tv_duration
            val tvDuration = ViewBindings.findChildViewById<AppCompatTextView>(root, R.id.tv_duration) ?: return@run
            binding = AudioTrackBinding(
                root as ConstraintLayout, ivClose, ivDone, rbFull, rbLeft, rbNoFrame, rbRight,
                rgFrame, sbProgress, sbScale, tvCanvas, tvCurrent, tvDuration
            )
            return root
        }
        val resourceName = root.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 3600000000 microseconds is one hour, so longer clips gain an hours field.
        dateFormat.value.applyPattern(if (totalDuration > 3600000000L) "HH:mm:ss" else "mm:ss")
        // set time
        calendar.timeInMillis = 0
        DateFormatHelper.setFormattedDate(calendar, dateFormat.value, binding.tvCurrent)
        // For example, 90,000,000 µs becomes 90,000 ms and shows as 01:30.
        calendar.timeInMillis = totalDuration / 1000
        DateFormatHelper.setFormattedDate(calendar, dateFormat.value, binding.tvDuration)
        // Int.MAX_VALUE gives the scrub bar the finest step an Int progress allows;
        // onProgressChanged turns progress back into a fraction of max.
        binding.sbProgress.max = Int.MAX_VALUE
        // Maps layerScale onto the slider: values at or above scaleDefault fill the upper half,
        // lower values the lower half, after multiplying by the factor currentScale later divides
        // by. With range 1.3/1.0/0.7 and max 100, scale 1.15 gives (1.15 - 1)/0.3 * 50 + 50 = 75
        // and 0.85 gives (0.85 - 0.7)/0.3 * 50 = 25.
        binding.sbScale.progress = (if (layerScale >= scaleDefault) (layerScale * (if (scaleDefault == 1f) scaleDefault else scaleMax) - scaleDefault) / (scaleMax - scaleDefault) * binding.sbScale.max / 2f + binding.sbScale.max / 2f else (layerScale * (if (scaleDefault == 1f) scaleDefault else scaleMax) - scaleMin) / (scaleDefault - scaleMin) * binding.sbScale.max / 2f).toInt()
        // Restores the checked button from the location code; the group's listener is attached
        // later, so this does not report back to the activity.
        when (layerLocation) {
            -1006, -1004 -> binding.rbRight.isChecked = true
            -1005, -1003 -> binding.rbLeft.isChecked = true
            -1001 -> binding.rbFull.isChecked = true
            -1000 -> binding.rbNoFrame.isChecked = true
        }

        // Chooses icons and labels for the two side buttons; -1 and the fallback both show
        // top/bottom, but only -1 keeps them enabled.
        when (layerPositionState) {
            -1 -> {
                val drawableLeft = ContextCompat.getDrawable(requireContext(), R.drawable.ic_canvas_top)
                val drawableRight = ContextCompat.getDrawable(requireContext(), R.drawable.ic_canvas_bottom)
                binding.rbLeft.setCompoundDrawablesWithIntrinsicBounds(null, drawableLeft, null, null)
                binding.rbRight.setCompoundDrawablesWithIntrinsicBounds(null, drawableRight, null, null)
                binding.rbLeft.setText(R.string.video_editor_fit_type_top)
                binding.rbRight.setText(R.string.video_editor_fit_type_bottom)
            }

            1 -> {
                val drawableLeft = ContextCompat.getDrawable(requireContext(), R.drawable.ic_canvas_left)
                val drawableRight = ContextCompat.getDrawable(requireContext(), R.drawable.ic_canvas_right)
                binding.rbLeft.setCompoundDrawablesWithIntrinsicBounds(null, drawableLeft, null, null)
                binding.rbRight.setCompoundDrawablesWithIntrinsicBounds(null, drawableRight, null, null)
                binding.rbLeft.setText(R.string.video_editor_fit_type_left)
                binding.rbRight.setText(R.string.video_editor_fit_type_right)
            }

            else -> {
                binding.rbLeft.isEnabled = false
                binding.rbRight.isEnabled = false
                val drawableLeft = ContextCompat.getDrawable(requireContext(), R.drawable.ic_canvas_top)
                val drawableRight = ContextCompat.getDrawable(requireContext(), R.drawable.ic_canvas_bottom)
                binding.rbLeft.setCompoundDrawablesWithIntrinsicBounds(null, drawableLeft, null, null)
                binding.rbRight.setCompoundDrawablesWithIntrinsicBounds(null, drawableRight, null, null)
                binding.rbLeft.setText(R.string.video_editor_fit_type_top)
                binding.rbRight.setText(R.string.video_editor_fit_type_bottom)

                // Half-transparent white dims the disabled buttons; index 1 of compoundDrawables
                // is the top drawable set just above.
                val color = ColorStateList.valueOf(Color.parseColor("#80FFFFFF"))
                binding.rbLeft.compoundDrawables[1].setTintList(color)
                binding.rbRight.compoundDrawables[1].setTintList(color)
                binding.rbLeft.setTextColor(color)
                binding.rbRight.setTextColor(color)
            }
        }

        // Only user drags report a new scale; progress set in code, as onCheckedChanged does, is
        // ignored here.
        binding.sbScale.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser && activity is EditorCallbacks) {
                    layerScale = currentScale()
                    (activity as EditorCallbacks).onAlphaChanged(layerLocation, layerScale)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        binding.sbProgress.setOnSeekBarChangeListener(this)
        binding.ivClose.setOnClickListener(this)
        binding.ivDone.setOnClickListener(this)
        binding.rgFrame.setOnCheckedChangeListener(this)
        // Scoped to the activity, so other screens of that activity get the same instance; it must
        // be set before onProgressChanged or the tracking callbacks run, since they use it.
        shareViewModel = ViewModelProvider(requireActivity(), EditorViewModelFactory())[EditorStateViewModel::class.java]
        shareViewModel.durationValue.observe(viewLifecycleOwner, TaggedObserver(this))

    }

    /**
     * Back behaves like the close icon.
     */
    override fun onBackPressed() {
        activity?.let {
            if (it is EditorCallbacks) (it as EditorCallbacks).onFilterSelected(R.id.tv_canvas)
        }
    }

    /**
     * Nothing happens unless the activity implements EditorCallbacks. Every choice moves the scale
     * slider and reports the new location with a scale: no frame and the side buttons send -1f,
     * while full sends the scale read from the slider at its maximum.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        if (activity is EditorCallbacks) {
            val callbacks = activity as EditorCallbacks
            when (checkedId) {
                R.id.rb_no_frame -> {
                    layerLocation = -1000
                    layerScale = -1f
                    binding.sbScale.progress = binding.sbScale.max / 2
                    callbacks.onAlphaChanged(-1000, layerScale)
                }

                R.id.rb_full -> {
                    layerLocation = -1001
                    // Set to max first so currentScale reads the top of the upper section.
                    binding.sbScale.progress = binding.sbScale.max
                    layerScale = currentScale()
                    callbacks.onAlphaChanged(-1001, layerScale)
                }

                R.id.rb_left -> {
                    layerScale = -1f
                    binding.sbScale.progress = binding.sbScale.max / 2
                    // The side code depends on the layout: -1005/-1006 with the top/bottom layout,
                    // -1003/-1004 otherwise, matching the mapping in onViewCreated.
                    if (layerPositionState == -1) {
                        layerLocation = -1005
                        callbacks.onAlphaChanged(-1005, layerScale)
                    } else {
                        layerLocation = -1003
                        callbacks.onAlphaChanged(-1003, layerScale)
                    }
                }

                R.id.rb_right -> {
                    layerScale = -1f
                    binding.sbScale.progress = binding.sbScale.max / 2
                    if (layerPositionState == -1) {
                        layerLocation = -1006
                        callbacks.onAlphaChanged(-1006, layerScale)
                    } else {
                        layerLocation = -1004
                        callbacks.onAlphaChanged(-1004, layerScale)
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.iv_close) {
            activity?.let {
                if (it is EditorCallbacks) (it as EditorCallbacks).onFilterSelected(R.id.tv_canvas)
            }
        } else if (id == R.id.iv_done) {
            activity?.let {
                // Done reports onItemRemoved, while close and back report onFilterSelected, all
                // with the tv_canvas id.
                if (it is EditorCallbacks) (it as EditorCallbacks).onItemRemoved(R.id.tv_canvas)
            }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            // Turns progress into a time within this clip; progress at half of max gives half of
            // totalDuration. The position sent is offset by prevTotalDuration, while the label
            // shows only the in-clip time.
            val time = (progress.toFloat() / seekBar.max * totalDuration).toLong()
            shareViewModel.setPosition(prevTotalDuration + time)
            calendar.timeInMillis = time / 1000
            DateFormatHelper.setFormattedDate(calendar, dateFormat.value, binding.tvCurrent)
        }
    }

    /**
     * Drag start and stop bracket the scrub with setSize calls that differ only in the second
     * flag.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        shareViewModel.setSize(false, false)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        shareViewModel.setSize(false, true)
    }

    /**
     * Inverse of the mapping in onViewCreated: progress gives a fraction within its section,
     * Interpolation.interpolate receives that section's two scale bounds, and the result is
     * divided by the factor onViewCreated multiplied by.
     */
    fun currentScale(): Float {
        // progress 50 splits the bar into the lower and upper scale sections
        val toSectionScale = if (binding.sbScale.progress >= 50) {
            // In the upper section the fraction runs from 0 at the midpoint to 1 at max.
            Interpolation.interpolate(scaleMax, scaleDefault, (binding.sbScale.progress - binding.sbScale.max / 2f) / (binding.sbScale.max / 2f), scaleDefault)
        } else {
            ((binding.sbScale.progress.toFloat() / (binding.sbScale.max / 2f)).let { Interpolation.interpolate(scaleDefault, scaleMin, it, scaleMin) })
        }

        // Both branches give the same factor: scaleDefault, which is then 1, when the default is
        // 1, otherwise scaleMax.
        val ofLayerScale = if (binding.sbScale.progress >= 50) if (scaleDefault == 1f) scaleDefault else scaleMax else if (scaleDefault == 1f) scaleDefault else scaleMax
        return toSectionScale / ofLayerScale
    }

    companion object {
        /**
         * canonicalName can be null, hence the nullable type.
         */
        val TAG: String? = CanvasFragment::class.java.canonicalName
    }
}
