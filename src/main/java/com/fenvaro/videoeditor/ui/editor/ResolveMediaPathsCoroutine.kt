/*
 * Prepares the picked media for editing and then sets up the editor screen. First, in the caller's
 * context, it drops GIFs and swaps other images for scaled copies, keeping mimeTypeList aligned
 * with pathList by index. Then, on the main thread, it builds an LSOAsset and a DraftItem per
 * path, creates the draft sized from the first asset and starts the player. It also attaches the
 * click and layer listeners and registers the tool actions in actionFactory. An empty result
 * closes the activity, and an exception during setup shows an error dialog instead.
 */
package com.fenvaro.videoeditor.ui.editor

import android.text.TextUtils
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.Toast
import solnelor.MusicAction
import app.editor.background.BackgroundAdjustPanel
import com.fenvaro.photos.imageprocs.crop.CropRatio
import com.fenvaro.videoeditor.vo.Draft
import com.fenvaro.videoeditor.vo.DraftItem
import androidx.collection.SparseArrayCompat
import app.action.Action
import app.action.ActionList
import app.dialog.ValueCallback
import com.lansosdk.box.LSOAsset
import editor.crop.CropTool
import app.dialog.CustomDialogs
import editor2.AddSourceAction
import editor2.EditorListener
import editor2.LayerAction
import effects.EffectApplier
import editor.filter.FilterEditPanel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ui.canvas.LayerScalePanel
import app.editor.sticker.StickerAction
import app.editor.text.TextLayerHandler
import editor.theme.ThemeEditorPresenter
import video.trim.CutAdjustController
import util.ImageHelper
import util.ThemeHelper
import videoeditor.trimmer.videoeffects.glitch.R
import app.volume.VolumeEditor

/**
 * pathList and mimeTypeList are parallel lists edited in place, so the MIME type of pathList[i]
 * must be at mimeTypeList[i].
 */
suspend fun VideoEditActivity.resolveMediaPaths(pathList: ArrayList<String>, mimeTypeList: ArrayList<String>) {
    var removed = false
    // GIF images are dropped, other images are replaced by the processed copy
    val iterator: MutableListIterator<String> = pathList.listIterator()
    while (iterator.hasNext()) {
        // The index is found by value, so for a path that appears twice, i is the index of its
        // first occurrence.
        val i = pathList.indexOf(iterator.next())
        if (mimeTypeList[i].contains("image")) {
            if (TextUtils.equals(mimeTypeList[i], "image/gif")) {
                iterator.remove()
                // Removing the same index from mimeTypeList keeps both lists aligned after the GIF
                // leaves pathList.
                mimeTypeList.removeAt(i)
                removed = true
                continue
            }
                // Images are rescaled to fit 4096x2160. An empty result keeps the original path;
                // each new copy is recorded in tempFileList.
                val imageURI = ImageHelper.scaleImage(this@resolveMediaPaths, pathList[i], 4096, 2160)
                if (!TextUtils.isEmpty(imageURI)) {
                    tempFileList.add(imageURI)
                    iterator.set(imageURI)
                }
        }
    }
    withContext(Dispatchers.Main) {
        // The list is empty here only if it arrived empty or every entry was a GIF; the activity
        // then finishes without any setup.
        if(pathList.isEmpty()){
            Toast.makeText(this@resolveMediaPaths, R.string.image_resolution_too_large, Toast.LENGTH_SHORT).show()
            finish()
            return@withContext
        }
        // Some GIFs were dropped but others remain, so the same message is shown and editing
        // continues.
        if(removed) {
            Toast.makeText(this@resolveMediaPaths,R.string.image_resolution_too_large, Toast.LENGTH_SHORT).show()
        }

        // Example: 9 remaining paths hide the undo button, while 8 leave it visible.
        binding.undoButton.visibility = if (pathList.size >= 9) INVISIBLE else VISIBLE

        val assetList = ArrayList<LSOAsset>()
        val draftItems = ArrayList<DraftItem>()
        try{
            var index = 0;
            for (path in pathList) {
                val asset = LSOAsset(path)

                assetList.add(asset)

                // index advances only when an item is added, so each DraftItem pairs a path with
                // the MIME type at the same position, and the guard stops reads past mimeTypeList.
                if (index < mimeTypeList.size) {
                    draftItems.add(
                        DraftItem(path, mimeTypeList[index++], 0, asset.durationUs, 0, asset.durationUs)
                    )
                }
            }

            binding.timeLineSeekBar.setOnTimeLineProgressChangeListener(this@resolveMediaPaths)

            // pathList is non-empty here, so assetList has an element; the first asset alone sets
            // both the video and the editor size.
            val videoWidth = assetList[0].width
            val videoHeight = assetList[0].height
            val editorWidth = assetList[0].width
            val editorHeight = assetList[0].height
            val theme = ThemeHelper.createTheme()
            // The draft is assigned before AddSourceAction receives it and before LayerListener
            // can read it.
            draft = Draft(
                draftItems,
                theme,
                ArrayList(),
                ArrayList(),
                CropRatio.Free.name,
                videoWidth,
                videoHeight,
                editorWidth,
                editorHeight
            )



            binding.editPlayer.setTouchEnable(false)
            binding.editPlayer.onCreateAsync(
                assetList,EditorListener(this@resolveMediaPaths, 8))

            binding.layerView.setOnLayerListener(LayerListener(this@resolveMediaPaths))
            binding.redoButton.setOnClickListener(this@resolveMediaPaths)
            binding.editPlayer.setOnClickListener(this@resolveMediaPaths)
            binding.undoButton.setOnClickListener(this@resolveMediaPaths)
            val toolsCount = binding.toolsContainer.childCount
            // Every child of toolsContainer shares the activity's click handler.
            for (i in 0 until toolsCount) {
                val v = binding.toolsContainer.getChildAt(i)
                v.setOnClickListener(this@resolveMediaPaths)
            }

            // trimAction is held in a local so it can receive the finished ActionList once it is
            // built.
            val trimAction = CutAdjustController(this@resolveMediaPaths, binding, layers)
            val actionArray = SparseArrayCompat<Action?>()
            // The builder fills actionArray; LayerListener later looks up panels in the resulting
            // ActionList with getAction.
            ActionList.ActionListBuilder(actionArray).apply {
                add(AddSourceAction(this@resolveMediaPaths, binding, draft))
                add(trimAction)
                add(LayerScalePanel(this@resolveMediaPaths, binding, layers))
                add(FilterEditPanel(this@resolveMediaPaths, binding, layers))
                add(EffectApplier(this@resolveMediaPaths, binding, layers))
                add(MusicAction(this@resolveMediaPaths, binding))
                add(TextLayerHandler(this@resolveMediaPaths, binding))
                add(StickerAction(this@resolveMediaPaths, binding))
                add(ThemeEditorPresenter(this@resolveMediaPaths, binding))
                add(LayerAction(this@resolveMediaPaths, binding, layers))
                add(VolumeEditor(this@resolveMediaPaths, binding, layers))
                add(BackgroundAdjustPanel(this@resolveMediaPaths, binding, layers))
                add(CropTool(this@resolveMediaPaths, binding, layers))
                add(LayerAction(this@resolveMediaPaths, binding, layers, 2))
                add(LayerAction(this@resolveMediaPaths, binding, layers, 1))
            }
            // actionFactory is assigned only after every action is built, and trimAction then gets
            // the same list as its effectPanel.
            actionFactory = ActionList(actionArray)
            trimAction.effectPanel = actionFactory
        }catch (e: Exception) {
            e.printStackTrace()
            // Any exception from asset loading or setup ends here: the trace is printed and an
            // error dialog opens, and its Int result is passed to an EditorListener built with 9.
            val errorListener = EditorListener(this@resolveMediaPaths, 9)
            CustomDialogs.createFragment(R.style.Dialog_Editor_VideoError, ValueCallback<Int> { errorListener.accept(it) })
                .show(supportFragmentManager, "error")
        }
    }
}
