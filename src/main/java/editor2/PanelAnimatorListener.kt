/*
 * Update listener that writes an animator's float value to editor views chosen by type. Type 0
 * moves the app bar by the value and the preview by half of it, so -120 gives -60. Type 1 moves
 * the timeline, and any other type moves the bottom panel.
 */
package editor2

import android.animation.ValueAnimator

class PanelAnimatorListener(private val owner: EditAction, private val type: Int) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (type) {
            0 -> {
                owner.editor.appBar.translationY = animation.animatedValue as Float
                owner.editor.previewContainer.translationY = (animation.animatedValue as Float) / 2
            }
            1 -> {
                owner.editor.timelineContainer.translationY = animation.animatedValue as Float
            }
            else -> {
                owner.editor.bottomPanel.translationY = animation.animatedValue as Float
            }
        }
    }
}
