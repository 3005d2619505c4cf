package app.editor.ui3

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.videoeditor.widget.view.BubbleSeekBar

/**
 * The views of layout/fragment_volume that the volume panel reads (a hand-written view binding);
 * the picture-duration panel (layout/fragment_duration) is bound through the same class, with its
 * value label and seek bar in tvDuration and seekBar.
 */
class VolumeFragmentBinding private constructor(
    val root: ConstraintLayout,
    val closeButton: AppCompatImageView,
    val doneButton: AppCompatImageView
) {
    lateinit var recyclerView: RecyclerView
        private set
    lateinit var volumeSeekBar: AppCompatSeekBar
        private set
    lateinit var volumeText: AppCompatTextView
        private set

    @JvmField
    var tvDuration: AppCompatTextView? = null

    @JvmField
    var seekBar: BubbleSeekBar? = null

    constructor(
        root: ConstraintLayout,
        closeButton: AppCompatImageView,
        doneButton: AppCompatImageView,
        recyclerView: RecyclerView,
        volumeSeekBar: AppCompatSeekBar,
        volumeText: AppCompatTextView
    ) : this(root, closeButton, doneButton) {
        this.recyclerView = recyclerView
        this.volumeSeekBar = volumeSeekBar
        this.volumeText = volumeText
    }

    constructor(
        root: ConstraintLayout,
        closeButton: AppCompatImageView,
        doneButton: AppCompatImageView,
        seekBar: BubbleSeekBar,
        tvDuration: AppCompatTextView
    ) : this(root, closeButton, doneButton) {
        this.seekBar = seekBar
        this.tvDuration = tvDuration
    }
}
