/*
 * Glide bitmap transformation. transform finds the largest crop of the source that has the
 * output's width-to-height ratio and draws the centered part of the source into a pooled bitmap of
 * that size through a clamped shader. The bitmap is clipped to a rounded rectangle whose radius is
 * scaled to the crop. Corners that should stay square are painted over with plain rectangles from
 * the same shader. The disk cache key, equals and hashCode all cover the radius and the four
 * flags, so Glide can tell configurations apart.
 */
package app.filter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import java.security.MessageDigest

/**
 * Center-crops the bitmap to the output aspect ratio and rounds only the selected corners.
 */
class PartialRoundedCorners(
    context: Context,
    private var mRadius: Float,
    private var mRoundTopLeft: Boolean = true,
    private var mRoundTopRight: Boolean = true,
    private var mRoundBottomLeft: Boolean = true,
    private var mRoundBottomRight: Boolean = true
) : Transformation<Bitmap> {

    /**
     * Target bitmaps come from Glide's shared pool, and the result is wrapped with that pool so it
     * can be reused.
     */
    private val mBitmapPool: BitmapPool = Glide.get(context).bitmapPool
    private val mCacheKey: String = PartialRoundedCorners::class.java.name
    private val mCacheKeyBytes: ByteArray = mCacheKey.toByteArray(Charsets.UTF_8)

    /**
     * The key holds the class name, the radius and the corner flags, so differently configured
     * instances produce different keys.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(mCacheKeyBytes)
        messageDigest.update(
            "$mRadius|$mRoundTopLeft|$mRoundTopRight|$mRoundBottomLeft|$mRoundBottomRight"
                .toByteArray(Charsets.UTF_8)
        )
    }

    override fun transform(
        context: Context,
        resource: Resource<Bitmap>,
        outWidth: Int,
        outHeight: Int
    ): Resource<Bitmap> {
        val source = resource.get()

        var newWidth: Int
        var newHeight: Int
        // Landscape output starts from the full source width; if the derived height is taller than
        // the source, the full height is used instead. E.g. a 1000x400 source and a 200x100 output
        // give ratio 0.5 and height 500, which is over 400, so the crop is 800x400.
        if (outWidth > outHeight) {
            val ratio = outHeight / outWidth.toFloat()
            newWidth = source.width
            newHeight = (source.width * ratio).toInt()
            if (newHeight > source.height) {
                newHeight = source.height
                newWidth = (source.height * (outWidth / outHeight.toFloat())).toInt()
            }
        } else if (outWidth < outHeight) {
            // Portrait output mirrors the landscape case with width and height swapped.
            val ratio = outWidth / outHeight.toFloat()
            newHeight = source.height
            newWidth = (source.height * ratio).toInt()
            if (newWidth > source.width) {
                newWidth = source.width
                newHeight = (source.width * (outHeight / outWidth.toFloat())).toInt()
            }
        } else {
            // Square output takes the shorter source side.
            newWidth = minOf(source.width, source.height)
            newHeight = newWidth
        }
        // scale radius
        val mRadius = this.mRadius * newHeight / outHeight.toFloat()

        // create the cropped bitmap
        val bitmap = mBitmapPool.get(newWidth, newHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        val paint = Paint()
        val bitmapShader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // Half the leftover on each axis, in integer pixels; shifting the shader by the negated
        // offsets centers the crop, e.g. (1000 - 800) / 2 = 100 px trimmed from the left.
        val dx = (source.width - newWidth) / 2
        val dy = (source.height - newHeight) / 2
        if (dx != 0 || dy != 0) {
            val matrix = Matrix()
            matrix.setTranslate((-dx).toFloat(), (-dy).toFloat())
            bitmapShader.setLocalMatrix(matrix)
        }
        paint.shader = bitmapShader
        paint.isAntiAlias = true

        // The radius was scaled by newHeight / outHeight, so it keeps its size relative to the
        // output; e.g. radius 10 on a 100 px tall output with a 400 px crop becomes 40.
        canvas.drawRoundRect(
            RectF(
                0f,
                0f,
                canvas.width.toFloat(),
                canvas.height.toFloat()
            ), mRadius, mRadius, paint
        )
        // Each corner that is not rounded gets a radius-sized square drawn with the same shader,
        // which fills the curved cutout with source pixels.
        if (!mRoundTopLeft) {
            canvas.drawRect(0f, 0f, mRadius, mRadius, paint)
        }
        if (!mRoundTopRight) {
            canvas.drawRect(
                canvas.width - mRadius,
                0f,
                canvas.width.toFloat(),
                mRadius,
                paint
            )
        }
        if (!mRoundBottomLeft) {
            canvas.drawRect(
                0f,
                canvas.height - mRadius,
                mRadius,
                canvas.height.toFloat(),
                paint
            )
        }
        if (!mRoundBottomRight) {
            canvas.drawRect(
                canvas.width - mRadius,
                canvas.height - mRadius,
                canvas.width.toFloat(),
                canvas.height.toFloat(),
                paint
            )
        }
        return BitmapResource.obtain(bitmap, mBitmapPool)!!
    }

    /**
     * Two instances compare equal when their radius and flags match, matching the key.
     */
    override fun equals(other: Any?): Boolean {
        return other is PartialRoundedCorners &&
            other.mRadius == mRadius &&
            other.mRoundTopLeft == mRoundTopLeft &&
            other.mRoundTopRight == mRoundTopRight &&
            other.mRoundBottomLeft == mRoundBottomLeft &&
            other.mRoundBottomRight == mRoundBottomRight
    }

    /**
     * Hashes the class-name key with the same fields that equals compares, so equal instances hash
     * alike.
     */
    override fun hashCode(): Int {
        return listOf(
            mCacheKey, mRadius, mRoundTopLeft, mRoundTopRight, mRoundBottomLeft, mRoundBottomRight
        ).hashCode()
    }
}
