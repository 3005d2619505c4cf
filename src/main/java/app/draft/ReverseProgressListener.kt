package app.draft

import com.lansosdk.box.OnVideoReverseListener

/**
 * Forwards video-reverse callbacks to the fragment: it halves progress before passing it to the
 * shared view model, and on success it calls onReverseCompleted 300 ms later through the player
 * view.
 */
class ReverseProgressListener(private val fragment: TrimEditorFragment) : OnVideoReverseListener {

    override fun onCompleted(success: Boolean) {
        if (success) {
            fragment.binding.player.postDelayed({ fragment.onReverseCompleted() }, 300L)
        }
    }

    override fun reverseProgress(progress: Int) {
        fragment.shareViewModel.setProgress(progress / 2)
    }
}
