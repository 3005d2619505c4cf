package app.util

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

object Md5Utils {
    /**
     * The file's MD5 as 32 lowercase hex digits, or "" when the file is missing or can't be read.
     */
    @JvmStatic
    fun getFileMd5(file: File): String {
        if (!file.isFile) return ""
        return try {
            val digest = MessageDigest.getInstance("MD5")
            FileInputStream(file).use { input ->
                val buffer = ByteArray(8192)
                while (true) {
                    val count = input.read(buffer)
                    if (count < 0) break
                    digest.update(buffer, 0, count)
                }
            }
            digest.digest().joinToString("") { "%02x".format(it.toInt() and 0xff) }
        } catch (e: Exception) {
            ""
        }
    }
}
