package app.editor.ui3

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.videoeditor.widget.view.BubbleSeekBar

/**
 * The views of layout/fragment_volume that the volume panel reads (a hand-written view binding).
 * The duration panel binds its layout through the same class: its close and done buttons, the
 * duration text and the bubble seek bar; the volume views stay unset there.
 */
class VolumeFragmentBinding private constructor(
    val root: ConstraintLayout,
    val closeButton: AppCompatImageView,
    val doneButton: AppCompatImageView,
    private val volumeList: RecyclerView?,
    private val volumeBar: AppCompatSeekBar?,
    private val volumeLabel: AppCompatTextView?,
    @JvmField val tvDuration: AppCompatTextView?,
    @JvmField val seekBar: BubbleSeekBar?
) {
    constructor(
        root: ConstraintLayout,
        closeButton: AppCompatImageView,
        doneButton: AppCompatImageView,
        recyclerView: RecyclerView,
        volumeSeekBar: AppCompatSeekBar,
        volumeText: AppCompatTextView
    ) : this(root, closeButton, doneButton, recyclerView, volumeSeekBar, volumeText, null, null)

    constructor(
        root: ConstraintLayout,
        closeButton: AppCompatImageView,
        doneButton: AppCompatImageView,
        seekBar: BubbleSeekBar,
        tvDuration: AppCompatTextView
    ) : this(root, closeButton, doneButton, null, null, null, tvDuration, seekBar)

    val recyclerView: RecyclerView get() = volumeList!!
    val volumeSeekBar: AppCompatSeekBar get() = volumeBar!!
    val volumeText: AppCompatTextView get() = volumeLabel!!
}
