/*
 * Lets the user adjust one text layer with three alignment buttons and two seek bars, and reports
 * each change to the host activity. The layer comes from the "text_layer" argument in onCreate.
 * onCreateView then builds the binding from the inflated layout, and onViewCreated seeds the bars
 * from the layer before attaching listeners. The letter-spacing bar is stored in the layer's
 * shadowDy scaled by 500, and the leading bar in its rotation. Every edit calls
 * EditorCallbacks.onTextLayerEdited with 1, but only when the host implements that interface.
 */
package app.editor.text

import android.os.Bundle
import android.text.Layout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import app.editor.ui3.ProviderFactory
import com.fenvaro.videoeditor.vo.TextLayerItem
import editor2.EditorCallbacks
import videoeditor.trimmer.videoeffects.glitch.R

class TextAdjustFragment : Fragment(), View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set only in onCreateView, so reading any view getter below before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mBinding: ProviderFactory
    // The adjust panel's views in the binding's slots (kind 2).
    private val ivTextCenter get() = mBinding.leftView as AppCompatImageView
    private val ivTextLeft get() = mBinding.rightView as AppCompatImageView
    private val ivTextRight get() = mBinding.extraView as AppCompatImageView
    private val sbLeading get() = mBinding.seekBar as AppCompatSeekBar
    private val sbLetterSpace get() = mBinding.listView as AppCompatSeekBar
    private val tvLeading get() = mBinding.titleText as AppCompatTextView
    private val tvLeadingProgress get() = mBinding.durationText as AppCompatTextView
    private val tvLetterSpacing get() = mBinding.timeText as AppCompatTextView
    private val tvLetterSpacingProgress get() = mBinding.trackView as AppCompatTextView
    /**
     * Stays null when there are no arguments or no "text_layer" entry. The handlers then still
     * update labels but change and report nothing.
     */
    var textLayer: TextLayerItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Parcelable is unpacked from the argument Bundle; getParcelable gives null if the key
            // is absent.
            textLayer = it.getParcelable("text_layer")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.fragment_text_adjust, container, false)
        // Each lookup records its id so that a missing view can be reported by name.
        var missingId = R.id.iv_text_center
        val ivTextCenter = ViewBindings.findChildViewById(root, R.id.iv_text_center) as AppCompatImageView?
        if (ivTextCenter != null) {
            missingId = R.id.iv_text_left
            val ivTextLeft = ViewBindings.findChildViewById(root, R.id.iv_text_left) as AppCompatImageView?
            if (ivTextLeft != null) {
                missingId = R.id.iv_text_right
                val ivTextRight = ViewBindings.findChildViewById(root, R.id.iv_text_right) as AppCompatImageView?
                if (ivTextRight != null) {
                    missingId = R.id.sb_leading
                    val sbLeading = ViewBindings.findChildViewById(root, R.id.sb_leading) as AppCompatSeekBar?
                    if (sbLeading != null) {
                        missingId = R.id.sb_letter_space
                        val sbLetterSpace = ViewBindings.findChildViewById(root, R.id.sb_letter_space) as AppCompatSeekBar?
                        if (sbLetterSpace != null) {
                            missingId = R.id.tv_leading
                            val tvLeading = ViewBindings.findChildViewById(root, R.id.tv_leading) as AppCompatTextView?
                            if (tvLeading != null) {
                                missingId = R.id.tv_leading_progress
                                val tvLeadingProgress =
                                    ViewBindings.findChildViewById(root, R.id.tv_leading_progress) as AppCompatTextView?
                                if (tvLeadingProgress != null) {
                                    missingId = R.id.tv_letter_spacing
                                    val tvLetterSpacing =
                                        ViewBindings.findChildViewById(root, R.id.tv_letter_spacing) as AppCompatTextView?
                                    if (tvLetterSpacing != null) {
                                        missingId = R.id.tv_letter_spacing_progress
                                        val tvLetterSpacingProgress = ViewBindings.findChildViewById(
                                            root,
                                            R.id.tv_letter_spacing_progress
                                        ) as AppCompatTextView?
                                        if (tvLetterSpacingProgress != null) {
                                            // The root must be a ConstraintLayout; any other root
                                            // type makes this cast throw ClassCastException.
                                            mBinding = ProviderFactory(
                                                root as ConstraintLayout,
                                                ivTextCenter,
                                                ivTextLeft,
                                                ivTextRight,
                                                sbLeading,
                                                sbLetterSpace,
                                                tvLeading,
                                                tvLeadingProgress,
                                                tvLetterSpacing,
                                                tvLetterSpacingProgress
                                            )
                                            return mBinding.root as View
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its "package:type/name" form for the message.
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Runs after onCreateView, so mBinding is already set here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ivTextLeft.setOnClickListener(this)
        ivTextCenter.setOnClickListener(this)
        ivTextRight.setOnClickListener(this)

        textLayer?.let {
            // Maps the stored fraction to a bar position, e.g. shadowDy 0.1 gives 0.1 × 500 = 50.
            // toInt truncates toward zero, and SeekBar clamps the position to its own range.
            val shadowDy = (it.shadowDy * 500).toInt()
            tvLetterSpacingProgress.text = shadowDy.toString()
            // Rotation is truncated for the label, e.g. 12.7 shows "12".
            tvLeadingProgress.text = it.rotation.toInt().toString()
            sbLetterSpace.progress = shadowDy
            sbLeading.progress = it.rotation.toInt()
        }

        // Listeners are attached only after the seeding above, so those programmatic progress
        // changes never reach onProgressChanged.
        sbLetterSpace.setOnSeekBarChangeListener(this)
        sbLeading.setOnSeekBarChangeListener(this)
    }

    override fun onClick(v: View?) {
        // Any id other than the three buttons, including a null view, falls back to centre
        // alignment. The layer stores the enum's name string, not the enum.
        val alignment = when (v?.id) {
            R.id.iv_text_left -> Layout.Alignment.ALIGN_NORMAL.name
            R.id.iv_text_center -> Layout.Alignment.ALIGN_CENTER.name
            R.id.iv_text_right -> Layout.Alignment.ALIGN_OPPOSITE.name
            else -> Layout.Alignment.ALIGN_CENTER.name
        }

        // This check runs before the layer is touched, so with a host lacking EditorCallbacks a
        // click leaves the alignment unchanged.
        if (activity == null || activity !is EditorCallbacks) return
        textLayer?.let {
            it.alignment = alignment
            (activity as EditorCallbacks).onTextLayerEdited(textLayer!!, 1)
        }
    }

    /**
     * Progress set by code has fromUser false and is ignored entirely, with no label, layer or
     * host update.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            when (seekBar?.id) {
                R.id.sb_letter_space -> {
                    tvLetterSpacingProgress.text = progress.toString()
                    // Inverse of the seeding in onViewCreated, e.g. progress 50 gives 50 / 500 =
                    // 0.1. The float divisor keeps the fraction instead of integer-dividing it to
                    // 0.
                    textLayer?.shadowDy = progress / 500f
                }
                R.id.sb_leading -> {
                    tvLeadingProgress.text = progress.toString()
                    // The bar position is stored directly as a float, e.g. 30 becomes 30.0.
                    textLayer?.rotation = progress.toFloat()
                }
            }

            // Unlike onClick, the layer has already been changed above before the host is checked.
            // A host without EditorCallbacks therefore keeps the new value but gets no
            // notification.
            textLayer?.let {
                if (activity == null || activity !is EditorCallbacks) return
                (activity as EditorCallbacks).onTextLayerEdited(textLayer!!, 1)
            }
        }
    }

    /**
     * Left empty because every step is already applied in onProgressChanged, so touch start and
     * stop need no extra update.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
