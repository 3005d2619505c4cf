package util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

/**
 * Scales a picture down for the video engine. Returns the path of a scaled copy in the cache
 * folder when the picture is larger than maxWidth x maxHeight (either way round), or "" when it
 * already fits or can't be read, in which case the caller keeps the original path.
 */
object ImageHelper {
    @JvmStatic
    fun scaleImage(context: Context, path: String, maxWidth: Int, maxHeight: Int): String {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        val width = bounds.outWidth
        val height = bounds.outHeight
        if (width <= 0 || height <= 0) return ""
        // A portrait picture is held against the limits turned the same way.
        val (limitW, limitH) = if (width >= height) maxWidth to maxHeight else maxHeight to maxWidth
        if (width <= limitW && height <= limitH) return ""
        val ratio = minOf(limitW.toFloat() / width, limitH.toFloat() / height)
        var sample = 1
        while (width / (sample * 2) >= width * ratio && height / (sample * 2) >= height * ratio) sample *= 2
        val decoded = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return ""
        val targetW = maxOf(1, (width * ratio).toInt())
        val targetH = maxOf(1, (height * ratio).toInt())
        val scaled = Bitmap.createScaledBitmap(decoded, targetW, targetH, true)
        val out = File(context.cacheDir, "scaled_${System.currentTimeMillis()}_${File(path).nameWithoutExtension}.jpg")
        FileOutputStream(out).use { scaled.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        if (scaled !== decoded) decoded.recycle()
        scaled.recycle()
        return out.path
    }
}
