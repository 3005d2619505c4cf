/*
 * Copies a local video file into the shared video collection: insertVideo creates the MediaStore
 * row first, then passes a stream over the file and the row's output stream to copyStream. If
 * copying fails, it deletes the row again so no empty entry is left.
 */
package app.editor2

import android.annotation.TargetApi
import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.OutputStream

@TargetApi(Build.VERSION_CODES.Q)
fun insertVideo(resolver: ContentResolver, srcPath: String, dirName: String?, values: ContentValues): Uri? {
    // This writes into the caller's ContentValues. A null dirName stores a null RELATIVE_PATH.
    values.put(MediaStore.MediaColumns.RELATIVE_PATH, dirName)
    val file = File(srcPath)
    if (!file.exists()) return null
    val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
    if (uri == null) return null

    val result = copyStream(FileInputStream(file), resolver.openOutputStream(uri))
    if (!result) resolver.delete(uri, null, null)
    return if (!result) null else uri
}

/**
 * Returns true only when every byte was written and output closed without error. input is closed
 * on every path, including when output is null.
 */
fun copyStream(input: InputStream, output: OutputStream?): Boolean {
    if (output == null) {
        try {
            input.close()
        } catch (ignored: Exception) {
        }
        return false
    }
    var result = false
    try {
        val buffer = ByteArray(1024)
        while (true) {
            val readCount = input.read(buffer)
            if (readCount == -1) {
                break
            }
            output.write(buffer, 0, readCount)
        }
        result = true
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        try {
            input.close()
        } catch (ignored: Exception) {
        }

        try {
            output.close()
        } catch (ignored: Exception) {
            result = false
        }
    }
    return result
}
