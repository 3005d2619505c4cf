package tasks

import app.dialog2.SelectFragment
import app.time.TimeAdapter
import app.time.TimeFragment
import effects.EffectEditFragment
import video.trim.TrimFragment

/**
 * The screens' deferred steps, posted once their views are laid out; the constructor picks the step:
 * the effect panel's return to the clip start, the memories' first tile playing, the picker's first
 * album taken as the current one, and the trim panel's preview at the start of the range.
 */
class ExportRunnable private constructor(private val kind: Int, private val target: Any) : Runnable {
    constructor(fragment: EffectEditFragment) : this(0, fragment)
    constructor(fragment: TimeFragment) : this(1, fragment)
    constructor(fragment: SelectFragment) : this(2, fragment)
    constructor(fragment: TrimFragment) : this(3, fragment)

    override fun run() {
        when (kind) {
            0 -> with(target as EffectEditFragment) {
                // The player went back to the clip start: the timeline follows, and the end is left.
                binding.sbTimeLine.scrollToTime(0L, false)
                atTimelineEnd = false
            }
            1 -> with(target as TimeFragment) {
                for (i in 0 until timeItems.size) {
                    val holder = timeRecyclerView.findViewHolderForAdapterPosition(i)
                    if (holder is TimeAdapter.TimeItemViewHolder) {
                        holder.startPlayback()
                        return
                    }
                }
            }
            2 -> with(target as SelectFragment) {
                // The first album (all media) becomes the selected one without reloading the grid.
                if (albumItems.isNotEmpty()) selectAlbum(selectType, albumItems[0])
            }
            else -> with(target as TrimFragment) {
                shareViewModel.setPosition(prevTotalDuration + rangeSeekBar.leftProgress + 50000L)
            }
        }
    }
}
