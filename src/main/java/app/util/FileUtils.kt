package app.util

import java.io.File
import java.io.IOException

/** Copies and deletes files on disk. */
object FileUtils {
    /** Copies [source] over [target], making the target's folders first. */
    @JvmStatic
    @Throws(IOException::class)
    fun copyFile(source: File, target: File) {
        target.parentFile?.mkdirs()
        source.copyTo(target, overwrite = true)
    }

    /** Deletes a file; true when it is gone. */
    @JvmStatic
    fun deleteFile(file: File?): Boolean = file == null || !file.exists() || file.delete()

    /** Deletes a file, or a folder with everything in it. */
    @JvmStatic
    fun delete(file: File): Boolean = file.deleteRecursively()
}
