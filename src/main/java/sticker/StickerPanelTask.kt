package sticker

import videoeditor.trimmer.videoeffects.glitch.ui.MainActivity

/** Posted after the home's sticker groups are submitted: the row starts again at its first group. */
class StickerPanelTask(private val activity: MainActivity) : Runnable {
    override fun run() {
        activity.mBinding.stickerLayout.scrollToPosition(0)
    }
}
