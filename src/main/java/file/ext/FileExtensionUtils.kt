package file.ext

import java.io.File

object FileExtensionUtils {
    /** The part of the file's name after its last dot, or "" when the name has none. */
    @JvmStatic
    fun getFileExtension(file: File): String = file.name.substringAfterLast('.', "")
}
