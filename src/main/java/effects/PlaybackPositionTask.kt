package effects

/**
 * Posted on the effect panel's timeline during playback: scrolls the timeline to the clip-local
 * playhead time without animation, after the current message has run.
 */
class PlaybackPositionTask(private val fragment: EffectEditFragment, private val positionUs: Long) : Runnable {
    override fun run() {
        fragment.binding.sbTimeLine.scrollToTime(positionUs, false)
    }
}
