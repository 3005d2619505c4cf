package app.editor.ui3

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

/** The views of layout/fragment_volume that the volume panel reads (a hand-written view binding). */
class VolumeFragmentBinding(
    val root: ConstraintLayout,
    val closeButton: AppCompatImageView,
    val doneButton: AppCompatImageView,
    val recyclerView: RecyclerView,
    val volumeSeekBar: AppCompatSeekBar,
    val volumeText: AppCompatTextView
)
