/*
 * Panel action that works on the clip under the playhead. Mode 0 deletes it, mode 1 mirrors it
 * horizontally and any other value rotates it, and getId returns the matching button id. The
 * layers list and draft.items are parallel, so each change is applied at the same index in both.
 */
package editor2

import android.app.Activity
import android.view.View
import android.widget.Toast
import com.fenvaro.videoeditor.ui.editor.VideoEditActivity
import com.fenvaro.videoeditor.vo.Draft
import com.lansosdk.box.LSOLayer
import app.editor.ui3.VideoEditorViews
import videoeditor.trimmer.videoeffects.glitch.R
import videoeditor.trimmer.videoeffects.glitch.R.id as ViewIds

class LayerAction(
    activity: Activity,
    editor: VideoEditorViews,
    private val layers: MutableList<LSOLayer>,
    private val mode: Int
) : EditAction(activity, editor) {
    /**
     * Built from a VideoEditActivity, this constructor always uses mode 0, delete.
     */
    constructor(activity: VideoEditActivity, editor: VideoEditorViews, layers: MutableList<LSOLayer>)
            : this(activity, editor, layers, 0)

    override fun getId() = when (mode) {
        0 -> ViewIds.tv_delete
        1 -> R.id.tv_flip
        else -> R.id.tv_rotate
    }

    override fun confirm(activity: Activity, draft: Draft) {
        when (mode) {
            0 -> {
                // At least two clips must remain in both the timeline and the draft; otherwise
                // only the cannot_delete_hint toast is shown.
                if (editor.timeLineSeekBar.getTimeLines().size <= 1 || draft.items.size <= 1) {
                    Toast.makeText(activity, R.string.cannot_delete_hint, Toast.LENGTH_SHORT).show()
                } else {
                    editor.durationText.isEnabled = false
                    val index =
                        editor.timeLineSeekBar.getPositionForTime(editor.editPlayer.currentPositionUs)
                    // An index outside layers leaves everything untouched. Inside it, the layer
                    // and its draft item are removed together, the player drops the layer
                    // asynchronously and seeks back to 0.
                    if (index >= 0 && index < layers.size) {
                        val layer = layers[index]
                        layers.removeAt(index)
                        draft.items.removeAt(index)
                        editor.editPlayer.removeLayerAsync(layer)
                        editor.editPlayer.seekToTimeUs(0)
                        editor.undoButton.visibility =
                            if (draft.items.size >= 9) View.INVISIBLE else View.VISIBLE
                    }
                }
            }
            1 -> {
                val index = editor.timeLineSeekBar.getPositionForTime(editor.editPlayer.currentPositionUs)
                val layer = layers[index]
                // The X mirror is toggled, and the draft keeps the layer's new state.
                layer.setLayerMirror(!layer.isMirrorX, false)
                draft.items[index].flip = layer.isMirrorX
            }
            else -> {
                val index = editor.timeLineSeekBar.getPositionForTime(editor.editPlayer.currentPositionUs)
                val layer = layers[index]
                // Each call adds 90 degrees with no wrap, so 270 becomes 360. The draft stores the
                // layer's resulting value.
                layer.rotation = layer.rotation + 90f
                draft.items[index].rotation = layer.rotation
            }
        }
    }
}
