/*
 * Prepares picked media paths off the main thread, then inserts them into the draft and the player
 * at the playhead. process edits the parallel path and mime lists in place, dropping GIFs and
 * swapping other images for scaled copies. It then switches to the main dispatcher and hands the
 * same lists to AddSourceCommitter. The committer builds an LSOAsset and a DraftItem per path,
 * picks the clip boundary nearest the playhead and writes the new clips to both the player and
 * draft.items. owner.selectedIndex is left holding the chosen insertion index.
 */
package editor2

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog
import com.fenvaro.videoeditor.ui.editor.VideoEditActivity
import com.fenvaro.videoeditor.vo.DraftItem
import com.lansosdk.box.LSOAsset
import com.lansosdk.box.OnAddAssetProgressListener
import app.dialog.ValueCallback
import app.dialog.CustomDialogs
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.ImageHelper
import videoeditor.trimmer.videoeffects.glitch.R

class AddSourceProcessor(
    private val pathList: ArrayList<String>,
    private val mimeTypeList: ArrayList<String>,
    private val owner: AddSourceAction,
    private val loadingDialog: AlertDialog,
    private val listener: OnAddAssetProgressListener
) {
    /**
     * Must be called from a coroutine. The image work runs on the caller's dispatcher, and only
     * the commit step moves to the main thread.
     */
    suspend fun process() {
        if (pathList.isEmpty() || mimeTypeList.isEmpty()) {
            return
        }
        // Shared with the committer, so it can show the notice once after the loop if any GIF was
        // dropped.
        val outRemove = Ref.BooleanRef()
        val iterator = pathList.listIterator()
        while (iterator.hasNext()) {
            val path = iterator.next()
            // Both lists are changed at the same index, so path and mime stay paired. indexOf
            // returns the first matching path.
            val index = pathList.indexOf(path)
            val mime = mimeTypeList[index]
            if (mime.contains("image")) {
                // A GIF is removed from the path list through the iterator and from the mime list
                // by index, so both lists keep the same length.
                if (TextUtils.equals(mimeTypeList[index], "image/gif")) {
                    iterator.remove()
                    mimeTypeList.removeAt(index)
                    outRemove.element = true
                    continue
                }
                // Images go through ImageHelper.scaleImage with 4096 and 2160 as bounds. An empty
                // result leaves the original path in place.
                val resized =
                    ImageHelper.scaleImage(owner.activity, path, 4096, 2160)
                if (!TextUtils.isEmpty(resized)) {
                    val activity = owner.activity
                    // Scaled copies are added to the activity's tempFileList only when the host is
                    // a VideoEditActivity.
                    if (activity is VideoEditActivity) {
                        activity.tempFileList.add(resized)
                    }
                    iterator.set(resized)
                }
            }
        }
        // The committer touches views, toasts and the player, so it runs on the main dispatcher.
        withContext(Dispatchers.Main) {
            AddSourceCommitter(
                pathList,
                loadingDialog,
                owner,
                outRemove,
                mimeTypeList,
                listener
            ).commit()
        }
    }

    class AddSourceCommitter(
        private val pathList: ArrayList<String>,
        private val loadingDialog: AlertDialog,
        private val owner: AddSourceAction,
        private val outRemove: Ref.BooleanRef,
        private val mimeTypeList: ArrayList<String>,
        private val listener: OnAddAssetProgressListener
    ) {
        fun commit() {
            // Every entry was a GIF, so the loading dialog is closed, the notice is shown and
            // nothing is inserted.
            if (pathList.isEmpty()) {
                loadingDialog.dismiss()
                Toast.makeText(
                    owner.activity,
                    R.string.image_resolution_too_large,
                    Toast.LENGTH_SHORT
                )
                    .show()
                return
            }
            // Some GIFs were dropped but other entries remain, so the notice is shown and
            // insertion goes on.
            if (outRemove.element) {
                Toast.makeText(
                    owner.activity,
                    R.string.image_resolution_too_large,
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
            val assets = ArrayList<LSOAsset>()
            val drafts = ArrayList<DraftItem>()
            try {
                for ((idx, path) in pathList.withIndex()) {
                    val asset = LSOAsset(path)
                    assets.add(asset)
                    // A DraftItem is made only when a mime type exists at the same index. Both
                    // start slots are 0 and both length slots take the asset's duration in
                    // microseconds.
                    if (idx < mimeTypeList.size) {
                        val mime = mimeTypeList[idx]
                        drafts.add(
                            DraftItem(
                                path,
                                mime,
                                0,
                                asset.getDurationUs(),
                                0,
                                asset.getDurationUs()
                            )
                        )
                    }
                }
            } catch (exception: Exception) {
                // If an LSOAsset fails, the entries built before it stay in the lists. They are
                // still inserted below, because this block does not return.
                loadingDialog.dismiss()
                val dialog = CustomDialogs.createFragment(
                    R.style.Dialog_Editor_VideoError,
                    // The error dialog's button only closes it.
                    ValueCallback<Int> { }
                )
                dialog.show((owner.activity as AppCompatActivity).supportFragmentManager, "error")
                exception.printStackTrace()
            }
            // Outside the empty-list and exception paths, the loading dialog is not dismissed
            // here.
            if (assets.isNotEmpty() && drafts.isNotEmpty()) {
                val currentPosition = owner.editor.editPlayer.currentPositionUs
                // The clip under the playhead is found from the timeline, and its index is the
                // default insertion point, before that clip.
                val index = owner.editor.timeLineSeekBar.getPositionForTime(currentPosition)
                owner.selectedIndex = index
                val item = owner.draft.items[index]
                // Half the clip's length is compared with the playhead's offset into that clip. For a
                // 4 s clip and an offset of 3 s, 2 s <= 3 s, so insertion moves after that clip.
                val duration = (item.endPositionUs - item.startPositionUs) / 2
                // The chosen clip's start time is the summed length of all clips before it.
                val clipStart = owner.draft.items.take(index).sumOf { it.endPositionUs - it.startPositionUs }
                if (duration <= currentPosition - clipStart) {
                    owner.selectedIndex += 1
                }
                // Sums the lengths of the first selectedIndex clips to get the insertion time. For
                // clips of 2 s and 3 s and a selectedIndex of 2, this gives 5 s; an index of 0
                // leaves it at 0.
                var insertPosition = 0L
                if (owner.selectedIndex > 0) {
                    var position = 0
                    while (true) {
                        position += 1
                        val it = owner.draft.items[position - 1]
                        insertPosition += it.endPositionUs - it.startPositionUs
                        if (position >= owner.selectedIndex) {
                            break
                        }
                    }
                }
                owner.editor.editPlayer.insertConcatAssetWithTime(
                    assets,
                    insertPosition,
                    listener
                )
                // Draft items go in at the same index used for the player, so the two stay
                // aligned.
                owner.draft.items.addAll(owner.selectedIndex, drafts)
                // The undo button is hidden once the draft holds nine or more clips, the same
                // limit AddSourceAction uses.
                owner.editor.undoButton.visibility =
                    if (owner.draft.items.size >= 9) View.INVISIBLE else View.VISIBLE
            }
        }
    }
}
