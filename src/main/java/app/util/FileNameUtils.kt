package app.util

import java.io.File

/** Splits file names and paths into folder, base name and extension. */
object FileNameUtils {
    /** The name after the last separator, without its extension: "/a/b.jpg" gives "b". */
    @JvmStatic
    fun getBaseName(name: String?): String {
        val fileName = name?.substringAfterLast(File.separatorChar) ?: return ""
        val dot = fileName.lastIndexOf('.')
        return if (dot > 0) fileName.substring(0, dot) else fileName
    }

    /** The extension without its dot, or "" when the name has none: "b.jpg" gives "jpg". */
    @JvmStatic
    fun getExtension(name: String?): String {
        val fileName = name?.substringAfterLast(File.separatorChar) ?: return ""
        val dot = fileName.lastIndexOf('.')
        return if (dot > 0) fileName.substring(dot + 1) else ""
    }

    @JvmStatic
    fun nameWithoutExtension(name: String?): String = getBaseName(name)

    /** The extension with its dot, or "" when the name has none: "b.jpg" gives ".jpg". */
    @JvmStatic
    fun extensionWithDot(name: String?): String {
        val extension = getExtension(name)
        return if (extension.isEmpty()) "" else ".$extension"
    }

    /**
     * The folder of a path, with a trailing separator when [withSeparator] is true:
     * "/a/b.jpg" gives "/a/" or "/a"; null when the path has no folder.
     */
    @JvmStatic
    fun getFolderPath(path: String?, withSeparator: Boolean): String? {
        val end = path?.lastIndexOf(File.separatorChar) ?: return null
        if (end < 0) return null
        return if (withSeparator) path.substring(0, end + 1) else path.substring(0, end)
    }

    @JvmStatic
    fun getParentPath(path: String?, withSeparator: Boolean): String? = getFolderPath(path, withSeparator)
}
