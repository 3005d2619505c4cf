package app.editor.track

import app.editor.ui3.EditorViewBindings
import com.fenvaro.videoeditor.widget.view.track.NestedLayout

/**
 * The track list's touch on its scrolling tracks: while a finger is on them the editor's flag is
 * cleared, and set again when it lifts (as the audio track screen does), so that the editor leaves
 * the playhead to the user's scrolling.
 */
class NestedTouchListener(
    @Suppress("UNUSED_PARAMETER") binding: EditorViewBindings,
    private val fragment: TrackFragment
) : NestedLayout.OnNestedTouchListener {
    override fun onNestedTouchStart() {
        fragment.shareViewModel.setFlag(false)
    }

    override fun onNestedTouchEnd() {
        fragment.shareViewModel.setFlag(true)
    }
}
