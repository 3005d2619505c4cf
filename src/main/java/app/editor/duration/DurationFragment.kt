package app.editor.duration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.db.TypedCallbackAdapter
import app.dialog.CustomDialogFragment
import app.dialog.DurationDialogFactory
import app.dialog.ValueCallback
import app.editor.ui3.VolumeFragmentBinding
import com.fenvaro.videoeditor.widget.view.BubbleSeekBar
import editor2.EditorCallbacks
import videoeditor.trimmer.videoeffects.glitch.R

/**
 * The cut tool's panel for a still picture: how long it shows in the video, 1 to 10 s on the seek
 * bar, or any length typed in the custom dialog (its value arrives through TypedCallbackAdapter).
 * The argument "total_duration" is the picture's current length in microseconds; Done reports the
 * new length to the editor as the cut range 0..durationUs.
 */
class DurationFragment : Fragment(), View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    companion object {
        const val TAG = "DurationFragment"
        const val MIN_US = 1_000_000L
        const val MAX_US = 10_000_000L
    }

    var mBinding: VolumeFragmentBinding? = null

    var durationUs = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        durationUs = arguments?.getLong("total_duration") ?: 0L
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_duration, container, false) as ConstraintLayout
        val binding = VolumeFragmentBinding(
            root,
            root.findViewById<AppCompatImageView>(R.id.iv_close)!!,
            root.findViewById<AppCompatImageView>(R.id.iv_done)!!,
            root.findViewById<BubbleSeekBar>(R.id.sb_duration)!!,
            root.findViewById<AppCompatTextView>(R.id.tv_duration)!!
        )
        mBinding = binding
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = mBinding ?: return
        val seekBar = binding.seekBar!!
        seekBar.textFormatter = BubbleSeekBar.TextFormatter { progress -> secondsText(toDurationUs(progress, seekBar.max)) }
        seekBar.seekView.setOnSeekBarChangeListener(this)
        binding.closeButton.setOnClickListener(this)
        binding.doneButton.setOnClickListener(this)
        view.findViewById<View>(R.id.tv_custom)!!.setOnClickListener(this)
        if (durationUs in MIN_US..MAX_US) {
            seekBar.setProgress(((durationUs - MIN_US) * seekBar.max / (MAX_US - MIN_US)).toInt())
        } else {
            // A length outside the bar's range shows in the label, the bar at its end.
            TypedCallbackAdapter(this).accept(durationUs / 1_000_000f)
        }
    }

    private fun toDurationUs(progress: Int, max: Int): Long =
        if (max == 0) MIN_US else MIN_US + (MAX_US - MIN_US) * progress / max

    private fun secondsText(us: Long): String = String.format("%.1fs", us / 1_000_000f)

    override fun onClick(v: View) {
        val host = activity as? EditorCallbacks
        when (v.id) {
            R.id.tv_custom -> {
                val builder = CustomDialogFragment.Builder()
                // The dialog hands back the typed number of seconds as a Float.
                @Suppress("UNCHECKED_CAST")
                val callback = TypedCallbackAdapter(this) as ValueCallback<Int>
                builder.dialogFactory = DurationDialogFactory(0, callback, 1)
                builder.build().show(childFragmentManager, "custom_duration")
            }
            R.id.iv_done -> {
                host?.onTrimChanged(0L, durationUs, 0)
                host?.onItemRemoved(R.id.tv_cut)
            }
            R.id.iv_close -> host?.onFilterSelected(R.id.tv_cut)
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        mBinding?.seekBar?.onProgressChanged(seekBar, progress, fromUser)
        if (fromUser) {
            durationUs = toDurationUs(progress, seekBar.max)
            mBinding?.tvDuration?.visibility = View.GONE
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        mBinding?.seekBar?.onStartTrackingTouch(seekBar)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        mBinding?.seekBar?.onStopTrackingTouch(seekBar)
    }
}
