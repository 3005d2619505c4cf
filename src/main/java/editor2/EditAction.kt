/*
 * Base for editor panels that slide in over the timeline. attach calls setPlaybackState(false,
 * true) on a VideoEditActivity host and then runs animatePanel(true); collapse runs it with false.
 * animatePanel plays four animators together. The app bar and preview shift by the toolbar height
 * while the preview grows, and the bottom panel and timeline swap places in sequence. Nested
 * listener classes switch visibility and layout at the start or end of those slides. Closing ends
 * by popping the fragment back stack, so the panel's fragment is expected to sit on top of it.
 */
package editor2

import app.action.Action
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.fragment.app.FragmentActivity
import com.fenvaro.videoeditor.ui.editor.VideoEditActivity
import com.fenvaro.videoeditor.vo.Draft
import videoeditor.trimmer.videoeffects.glitch.R
import app.editor.ui3.VideoEditorViews

abstract class EditAction(val activity: Activity, val editor: VideoEditorViews) : Action {
    /**
     * Opening a panel first calls setPlaybackState(false, true) when the host is a
     * VideoEditActivity, then slides the panel in.
     */
    override fun attach(activity: Activity) {
        val current = this.activity
        if (current is VideoEditActivity) {
            current.setPlaybackState(false, true)
        }
        animatePanel(true)
    }

    /**
     * Attached to the timeline animator. On open, the container is sized to its content and made
     * visible as the slide starts. On close, it is shrunk to adjust_layout_min_height and made
     * invisible after the slide ends.
     */
    class PanelSlideListener(private val show: Boolean, private val owner: EditAction) :
        AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            if (!show) {
                val params = owner.editor.timelineContainer.layoutParams
                params.height =
                    owner.activity.resources.getDimensionPixelSize(R.dimen.adjust_layout_min_height)
                owner.editor.timelineContainer.layoutParams = params
                owner.editor.timelineContainer.visibility = View.INVISIBLE
            }
        }

        override fun onAnimationStart(animation: Animator) {
            super.onAnimationStart(animation)
            if (show) {
                val params = owner.editor.timelineContainer.layoutParams
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                owner.editor.timelineContainer.layoutParams = params
                owner.editor.timelineContainer.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Attached to the bottom panel animator. The panel is hidden after sliding out when a panel
     * opens, and made visible before sliding back when one closes.
     */
    class PreviewVisibilityListener(private val show: Boolean, private val owner: EditAction) :
        AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            if (show) {
                owner.editor.bottomPanel.visibility = View.INVISIBLE
            }
        }

        override fun onAnimationStart(animation: Animator) {
            super.onAnimationStart(animation)
            if (!show) {
                owner.editor.bottomPanel.visibility = View.VISIBLE
            }
        }
    }

    class FragmentPopListener(private val show: Boolean, private val owner: EditAction) :
        AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            // Only on close, after the whole set ends, is the top back stack entry popped. The pop
            // is skipped once state is saved, because popBackStack would throw
            // IllegalStateException then.
            if (!show) {
                val manager = (owner.activity as FragmentActivity).supportFragmentManager
                val hasStateSaved = manager.isStateSaved
                if (!hasStateSaved) {
                    manager.popBackStack()
                }
            }
        }
    }

    fun animatePanel(show: Boolean) {
        // Every offset comes from the toolbar height. With a 120 px toolbar, opening moves the app
        // bar from 0 to -120 and the preview by half of that, -60, while the preview grows 120 px
        // taller.
        val toolbarHeight = editor.toolbar.height
        val containerAnimator = ValueAnimator.ofFloat(
            if (show) 0f else -toolbarHeight.toFloat(),
            if (show) -toolbarHeight.toFloat() else 0f
        )
        containerAnimator.duration = 300L
        containerAnimator.addUpdateListener(PanelAnimatorListener(this, 0))
        val previewAnimator = ValueAnimator.ofInt(
            editor.previewContainer.height,
            editor.previewContainer.height + (if (show) 1 else -1) * toolbarHeight
        )
        previewAnimator.duration = 300L
        previewAnimator.addUpdateListener { animator ->
            val params = editor.previewContainer.layoutParams
            params.height = animator.animatedValue as Int
            editor.previewContainer.layoutParams = params
        }
        // Opening slides the timeline from its full height up to 0. Closing starts from its
        // current translation and ends at its full height, off the bottom.
        val timelineAnimator = ValueAnimator.ofFloat(
            if (show) editor.timelineContainer.height.toFloat() else editor.timelineContainer.translationY,
            if (show) 0f else editor.timelineContainer.height.toFloat()
        )
        timelineAnimator.duration = 150L
        timelineAnimator.addUpdateListener(PanelAnimatorListener(this, 1))
        timelineAnimator.addListener(PanelSlideListener(show, this))
        // Opening slides the bottom panel from where it is to its own height, out of view. Closing
        // brings it back to 0.
        val bottomPanelAnimator = ValueAnimator.ofFloat(
            if (show) editor.bottomPanel.translationY else editor.bottomPanel.height.toFloat(),
            if (show) editor.bottomPanel.height.toFloat() else 0f
        )
        bottomPanelAnimator.duration = 150L
        bottomPanelAnimator.addUpdateListener(PanelAnimatorListener(this, 2))
        bottomPanelAnimator.addListener(PreviewVisibilityListener(show, this))
        val innerSet = AnimatorSet()
        innerSet.setInterpolator(DecelerateInterpolator())
        // The two 150 ms slides run one after another, 300 ms in all, matching the 300 ms toolbar
        // and preview animators. On open, the bottom panel leaves before the timeline arrives; on
        // close, the timeline leaves first.
        innerSet.playSequentially(
            if (show) bottomPanelAnimator else timelineAnimator,
            if (!show) bottomPanelAnimator else timelineAnimator
        )
        val outerSet = AnimatorSet()
        outerSet.setInterpolator(DecelerateInterpolator())
        outerSet.playTogether(containerAnimator, previewAnimator, innerSet)
        // The listener sits on the outer set, so the back stack is popped only after every
        // animator has finished.
        outerSet.addListener(FragmentPopListener(show, this))
        outerSet.start()
    }

    /**
     * By default, confirm reopens the panel exactly as attach does.
     */
    open fun confirm(activity: Activity, draft: Draft) {
        attach(activity)
    }

    /**
     * collapse and collapseChecked both call setPlaybackState(false, true) on a VideoEditActivity
     * host and slide the panel out, which ends with the back stack pop.
     */
    open fun collapse(draft: Draft) {
        if (activity is VideoEditActivity) {
            activity.setPlaybackState(false, true)
        }
        animatePanel(false)
    }

    open fun collapseChecked(draft: Draft) {
        if (activity is VideoEditActivity) {
            activity.setPlaybackState(false, true)
        }
        animatePanel(false)
    }
}
