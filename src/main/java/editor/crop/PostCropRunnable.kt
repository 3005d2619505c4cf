package editor.crop

import android.view.View
import app.editor.ui3.VideoEditorViews
import com.fenvaro.photos.imageprocs.crop.CropRatio
import com.fenvaro.videoeditor.vo.DraftItem
import com.lansosdk.box.LSOLayer

/**
 * Shows the crop window over a clip once its layer has been reset to the whole frame: the window's
 * bounds are the layer as the player shows it (centred in the player view), its ratio is the clip's
 * ratio, and a crop kept in the draft item (in layer units) is put back.
 */
class PostCropRunnable(
    private val editor: VideoEditorViews,
    private val item: DraftItem,
    private val cropRatio: CropRatio,
    private val layer: LSOLayer
) : Runnable {
    override fun run() {
        val view = editor.cropControllerView
        val width = layer.scaleSizeInView.width
        val height = layer.scaleSizeInView.height
        val left = (editor.editPlayer.viewWidth - width) / 2f
        val top = (editor.editPlayer.viewHeight - height) / 2f
        view.imageRect.set(left, top, left + width, top + height)
        view.applyCropRatio(cropRatio)
        if (item.cropRight > item.cropLeft && item.cropBottom > item.cropTop) {
            view.cropWindow.rect.set(left + item.cropLeft, top + item.cropTop, left + item.cropRight, top + item.cropBottom)
        }
        view.visibility = View.VISIBLE
        view.setCropEnabled(true)
        view.refresh()
    }
}
