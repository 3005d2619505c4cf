/*
 * Shows a crop-ratio picker with close, done and play controls for one clip, and reports the
 * user's choices to the hosting activity. newInstance stores the ratio name and three time values
 * in the arguments bundle, and onCreate reads them back into fields. onCreateView builds the
 * binding by looking up each required child by ID, and onViewCreated preselects the matching radio
 * button, wires the listeners and attaches to the activity-scoped EditorStateViewModel. Ratio
 * changes and close/done taps reach the activity only when it implements EditorCallbacks, while
 * the play button talks to shareViewModel.
 */
package editor.crop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.editor.ui3.CropFragmentBinding
import app.editor4.EditorStateViewModel
import app.editor4.EditorViewModelFactory
import app.gallery.dialog.TaggedObserver
import com.fenvaro.photos.imageprocs.crop.CropRatio
import editor2.BackPressFragment
import editor2.EditorCallbacks
import videoeditor.trimmer.videoeffects.glitch.R
import androidx.viewbinding.ViewBindings

class CropFragment : BackPressFragment(), View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    companion object {
        /**
         * Used by CropTool both as the fragment tag and as the back stack entry name.
         */
        @JvmStatic
        val TAG: String? = CropFragment::class.java.canonicalName

        @JvmStatic
        fun newInstance(
            cropRatio: CropRatio,
            startTime: Long,
            endTime: Long,
            prevTotalDuration: Long
        ): CropFragment {
            // The keys written here must match the ones onCreate reads; the ratio is stored by
            // enum name so that valueOf can rebuild it.
            return CropFragment().apply {
                arguments = Bundle().apply {
                    putString("crop_ratio", cropRatio.name)
                    putLong("start_time", startTime)
                    putLong("end_time", endTime)
                    putLong("prev_total_duration", prevTotalDuration)
                }
            }
        }
    }

    lateinit var binding: CropFragmentBinding
    var cropRatio: CropRatio = CropRatio.Free
    var startTime: Long = 0L
    /**
     * With the default of Long.MIN_VALUE, a missing end time can never be greater than startTime,
     * so onViewCreated hides the play button.
     */
    var endTime: Long = Long.MIN_VALUE
    var prevTotalDuration: Long = 0L
    lateinit var shareViewModel: EditorStateViewModel
    /**
     * When true, the next play tap first seeks to the clip's start and then clears this flag.
     */
    var pendingSeek: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // valueOf throws IllegalArgumentException if the stored name is not a CropRatio
            // constant; the default keeps the string non-null when the key is absent.
            cropRatio = CropRatio.valueOf(
                    getString(
                        "crop_ratio",
                        CropRatio.Free.name
                    )!!
                )
            startTime = getLong("start_time", 0L)
            endTime = getLong("end_time", Long.MIN_VALUE)
            prevTotalDuration = getLong("prev_total_duration", 0L)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_crop, container, false)
        // Id of the first required child view that could not be found
        var missingId = R.id.iv_close
        // Each lookup sets missingId first, so a failed lookup leaves that view's ID behind and
        // return@run jumps to the throw below; if iv_play is missing, for example, the message
        // names iv_play.
        run {
            val ivClose = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.iv_close) ?: return@run
            missingId = R.id.iv_done
            val ivDone = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.iv_done) ?: return@run
            missingId = R.id.iv_play
            val ivPlay = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.iv_play) ?: return@run
            missingId = R.id.rb_clip_11
            val rbClip11 = ViewBindings.findChildViewById<AppCompatRadioButton>(view, R.id.rb_clip_11) ?: return@run
            missingId = R.id.rb_clip_12
            val rbClip12 = ViewBindings.findChildViewById<AppCompatRadioButton>(view, R.id.rb_clip_12) ?: return@run
            missingId = R.id.rb_clip_169
            val rbClip169 = ViewBindings.findChildViewById<AppCompatRadioButton>(view, R.id.rb_clip_169) ?: return@run
            missingId = R.id.rb_clip_21
            val rbClip21 = ViewBindings.findChildViewById<AppCompatRadioButton>(view, R.id.rb_clip_21) ?: return@run
            missingId = R.id.rb_clip_23
            val rbClip23 = ViewBindings.findChildViewById<AppCompatRadioButton>(view, R.id.rb_clip_23) ?: return@run
            missingId = R.id.rb_clip_32
            val rbClip32 = ViewBindings.findChildViewById<AppCompatRadioButton>(view, R.id.rb_clip_32) ?: return@run
            missingId = R.id.rb_clip_34
            val rbClip34 = ViewBindings.findChildViewById<AppCompatRadioButton>(view, R.id.rb_clip_34) ?: return@run
            missingId = R.id.rb_clip_43
            val rbClip43 = ViewBindings.findChildViewById<AppCompatRadioButton>(view, R.id.rb_clip_43) ?: return@run
            missingId = R.id.rb_clip_916
            val rbClip916 = ViewBindings.findChildViewById<AppCompatRadioButton>(view, R.id.rb_clip_916) ?: return@run
            missingId = R.id.rb_clip_free
            val rbClipFree = ViewBindings.findChildViewById<AppCompatRadioButton>(view, R.id.rb_clip_free) ?: return@run
            missingId = R.id.rg_clip
            val rgClip = ViewBindings.findChildViewById<RadioGroup>(view, R.id.rg_clip) ?: return@run
            missingId = R.id.sv_ratio
            val svRatio = ViewBindings.findChildViewById<HorizontalScrollView>(view, R.id.sv_ratio) ?: return@run
            // The cast requires the inflated layout root to be a ConstraintLayout and throws
            // ClassCastException otherwise.
            val root = view as ConstraintLayout
            binding = CropFragmentBinding(
                root,
                ivClose, ivDone, ivPlay, rbClip11, rbClip12,
                rbClip169, rbClip21, rbClip23, rbClip32, rbClip34,
                rbClip43, rbClip916, rbClipFree, rgClip, svRatio
            )
            // Returns from onCreateView itself, so the throw after the block runs only when a
            // lookup failed.
            return root
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Example: startTime 2,000,000 and endTime Long.MIN_VALUE gives an empty range, so play is
        // hidden; INVISIBLE still keeps its space in the layout.
        if (endTime <= startTime) {
            binding.ivPlay.visibility = View.INVISIBLE
        }

        // This mapping must stay the inverse of the one in onCheckedChanged, or reopening the
        // picker would preselect a different ratio than the one reported.
        val checkId = when (cropRatio) {
            CropRatio.Ratio11 -> R.id.rb_clip_11
            CropRatio.Ratio12 -> R.id.rb_clip_12
            CropRatio.Ratio21 -> R.id.rb_clip_21
            CropRatio.Ratio23 -> R.id.rb_clip_23
            CropRatio.Ratio32 -> R.id.rb_clip_32
            CropRatio.Ratio34 -> R.id.rb_clip_34
            CropRatio.Ratio43 -> R.id.rb_clip_43
            CropRatio.Ratio916 -> R.id.rb_clip_916
            CropRatio.Ratio169 -> R.id.rb_clip_169
            else -> R.id.rb_clip_free
        }
        // The button is checked before the listener is attached, so the initial selection is not
        // sent back to the activity as onCropChanged.
        binding.rgClip.check(checkId)
        binding.rgClip.setOnCheckedChangeListener(this)
        binding.ivClose.setOnClickListener(this)
        binding.ivDone.setOnClickListener(this)
        binding.ivPlay.setOnClickListener(this)

        val factory = EditorViewModelFactory()
        // Scoped to the activity, so the fragment shares one EditorStateViewModel with the
        // activity's other users; requireActivity throws if the fragment is detached.
        shareViewModel = ViewModelProvider(requireActivity(), factory).get(EditorStateViewModel::class.java)
        // Tied to viewLifecycleOwner, so the observer stops when this fragment's view is
        // destroyed.
        shareViewModel.durationValue.observe(viewLifecycleOwner, TaggedObserver(this))
    }

    /**
     * Back does the same as the close button.
     */
    override fun onBackPressed() {
        (activity as? EditorCallbacks)?.onFilterSelected(R.id.tv_clip)
    }

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // The activity property cannot be smart-cast, so it is cast again explicitly after the
        // is-check.
        if (activity is EditorCallbacks) {
            val cropRatio: CropRatio = when (checkedId) {
                R.id.rb_clip_11 -> CropRatio.Ratio11
                R.id.rb_clip_12 -> CropRatio.Ratio12
                R.id.rb_clip_21 -> CropRatio.Ratio21
                R.id.rb_clip_23 -> CropRatio.Ratio23
                R.id.rb_clip_32 -> CropRatio.Ratio32
                R.id.rb_clip_34 -> CropRatio.Ratio34
                R.id.rb_clip_43 -> CropRatio.Ratio43
                R.id.rb_clip_916 -> CropRatio.Ratio916
                R.id.rb_clip_169 -> CropRatio.Ratio169
                else -> CropRatio.Free
            }
            (activity as EditorCallbacks).onCropChanged(cropRatio)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Close and done both pass R.id.tv_clip, the same ID that CropTool.getId returns.
            R.id.iv_close -> (activity as? EditorCallbacks)?.onFilterSelected(R.id.tv_clip)
            R.id.iv_done -> (activity as? EditorCallbacks)?.onItemRemoved(R.id.tv_clip)
            R.id.iv_play -> {
                // Toggles the selected state first; setSize below receives the new value.
                binding.ivPlay.isSelected = !binding.ivPlay.isSelected
                if (pendingSeek) {
                    // Example: prevTotalDuration 5,000,000 and startTime 500,000 seek to
                    // 5,500,000.
                    shareViewModel.setPosition(prevTotalDuration + startTime)
                    pendingSeek = false
                }
                shareViewModel.setSize(binding.ivPlay.isSelected, false)
            }
        }
    }
}
