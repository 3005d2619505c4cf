/*
 * Draws a bitmap sticker inside a padded content rectangle and keeps that rectangle placed as the
 * view and the bitmap change. The rectangle starts at the layer border dimensions, and
 * onSizeChanged centres it in the view on first layout. Until laidOut is set, updateBounds resizes
 * it to the bitmap plus padding, then refreshes the base class's handle positions and transformed
 * bounds. Later size changes scale the rectangle and rebuild the shared matrix from the stored
 * translation, scale and rotation.
 */
package app.sticker2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import compat.ColorUtils.DrawableLoader
import videoeditor.trimmer.videoeffects.glitch.R

class BitmapStickerLayer(context: Context) : StickerLayer(context) {

    var bitmap: Bitmap? = null
    protected var contentRect = RectF(0f, 0f, context.resources.getDimension(R.dimen.layer_border_width),
        context.resources.getDimension(R.dimen.layer_border_height)
    )
        private set
    private var helperMatrix = Matrix()
    private var laidOut = false

    /**
     * Returned as editIcon2, so this layer's top-right handle shows the flip drawable in place of
     * the edit drawable.
     */
    private val flipIcon = DrawableLoader.getDrawable(context, R.drawable.ic_sticker_flip)!!

    override fun draw(canvas: Canvas) {
        val bitmap = bitmap
        if (bitmap == null || bitmap.isRecycled) {
            return
        }
        canvas.save()
        // No matrix is concatenated here; the whole bitmap is stretched into contentRect, padding
        // included.
        canvas.drawBitmap(bitmap, null, contentRect, null)
        canvas.restore()
    }

    override fun updateBounds(): RectF {
        val bitmap = bitmap
        // Before the first layout the rectangle is resized to the bitmap and kept at its old
        // centre; for example, a 200x100 bitmap with padding 10 gives a 220x120 rectangle.
        if (!laidOut && bitmap != null) {
            val centerX = contentRect.centerX()
            val centerY = contentRect.centerY()
            contentRect.left = 0f
            contentRect.top = 0f
            contentRect.right = bitmap.width.toFloat() + 2.0f * contentPadding
            contentRect.bottom = bitmap.height.toFloat() + 2.0f * contentPadding
            contentRect.offset(centerX - contentRect.centerX(), centerY - contentRect.centerY())
        }
        // Order matters: corner points are set first, transformBounds maps them, and centerIcons
        // reads the mapped points.
        updateControlPoints(contentRect)
        transformBounds(contentRect)
        centerIcons()
        return contentRect
    }

    override val editIcon2: Drawable
        get() {
            return flipIcon
        }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (!laidOut) {
            // First layout: center the content in the view
            val width = contentRect.width()
            val height = contentRect.height()
            contentRect.left = (w.toFloat() - width) / 2.0f
            contentRect.top = (h.toFloat() - height) / 2.0f
            contentRect.right = (w.toFloat() - width) / 2.0f + width
            contentRect.bottom = (h.toFloat() - height) / 2.0f + height
            updateBounds()
            laidOut = true
            return
        }
        // Later size changes: rescale the content and rebuild the transform
        helperMatrix.reset()
        // Example: a view growing from 1000 to 1200 wide gives tx 100 and sx 1.2, so the rectangle
        // shifts by half the growth and scales about its shifted centre.
        val tx = (w.toFloat() - oldw) / 2.toFloat()
        val ty = (h.toFloat() - oldh) / 2.toFloat()
        helperMatrix.postTranslate(tx, ty)
        val sx: Float = w.toFloat() / oldw
        val sy: Float = h.toFloat() / oldh
        // The matrix pivot is taken from bounds as they were before this resize, scaled by the
        // same factors.
        val px = bounds.centerX() * sx
        val py = bounds.centerY() * sy
        helperMatrix.postScale(sx, sy, contentRect.centerX() + tx, contentRect.centerY() + ty)

        helperMatrix.mapRect(contentRect)
        // Only an already transformed layer rebuilds its matrix, from the scaled stored
        // translation, the accumulated scale and the rotation about the new content centre.
        if (!matrix.isIdentity) {
            matrix.reset()
            translationX *= sx
            translationY *= sy
            matrix.postTranslate(translationX, translationY)
            matrix.postScale(scale, scale, px, py)
            matrix.preRotate(rotation, contentRect.centerX(), contentRect.centerY())
        }
        updateBounds()
    }
}
