/*
 * Holds the activity, editor views and draft for adding clips. attach calls UiUtils.showPopup with
 * the number of free slots out of nine and skips it when the draft is full. selectedIndex later
 * records where new clips went.
 */
package editor2

import app.action.Action
import android.app.Activity
import com.fenvaro.videoeditor.vo.Draft
import app.util.UiUtils
import app.editor.ui3.VideoEditorViews
import videoeditor.trimmer.videoeffects.glitch.R.id as ViewIds

class AddSourceAction(val activity: Activity, val editor: VideoEditorViews, val draft: Draft) :
    Action {
    override fun attach(activity: Activity) {
        val remaining = 9 - draft.items.size
        if (remaining <= 0) {
            return
        }
        UiUtils.showPopup(activity, 0, remaining, 0, 101, 8)
    }

    override fun getId() = ViewIds.iv_add
    var selectedIndex = -1
}
