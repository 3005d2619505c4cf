/*
 * Moves a video at the given path into the shared Movies collection and emits the resulting path
 * once through a LiveData scope. Every failure emits an empty string instead. On API 30 and above,
 * it passes the file to MediaStoreWriter.insertVideo with a timestamped display name. On older
 * versions, it streams the bytes into the public Movies directory and then suspends on a media
 * scan. In that branch a Ref is shared with ScanCompletionListener, which deletes the source,
 * stores the scanned path and resumes the coroutine before the emit runs.
 */
package app.mediastore

import android.content.ContentValues
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import androidx.lifecycle.LiveDataScope
import app.util3.MediaStoreWriter
import app.filter.OnceValue
import file.ext.FileExtensionUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

suspend fun LiveDataScope<OnceValue<String>>.saveVideoToMediaStore(
    repository: EditorRepository,
    path: String
) {
    // A blank path and a missing file both end the call early with an empty string, the same value
    // the caller gets on any failure.
    val isTextEmpty = TextUtils.isEmpty(path)
    if (isTextEmpty) {
        emit(OnceValue(""))
        return
    }
    val file = File(path)
    val exists = file.exists()
    if (!exists) {
        emit(OnceValue(""))
        return
    }
    try {
        // The name is the current time plus the source file's extension, so a source ending in
        // .mp4 becomes VID_<timestamp>.mp4.
        val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmssSSs", Locale.US)
        val date = dateFormat.format(Date(System.currentTimeMillis()))
        val extension = FileExtensionUtils.getFileExtension(file)
        val fileName = "VID_$date.$extension"
        // Version 30 is the branch point; below it the file is written straight into the public
        // directory path.
        if (Build.VERSION.SDK_INT >= 30) {
            // Scoped storage: insert through the MediaStore into the Movies collection
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            val insert = MediaStoreWriter.insertVideo(repository.application.contentResolver,
                path,
                Environment.DIRECTORY_MOVIES,
                values
            )
            // A null from insertVideo falls through to the empty emit at the end, and the source
            // file is not deleted.
            if (insert != null) {
                file.delete()
                // The emitted path is rebuilt from the public Movies directory and the display
                // name, not read back from the inserted row.
                emit(OnceValue(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), fileName)
                    .path))
                return
            }
        } else {
            // Copy into the public Movies directory, then let the media scanner index it
            val out = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                    fileName)
            val fis = FileInputStream(file)
            // If opening the output fails, the input stream that is already open is closed before
            // the exception reaches the outer catch.
            val fos = try {
                FileOutputStream(out)
            } catch (e: Exception) {
                fis.close()
                throw e
            }
            // Shared with the scan listener, which writes the scanned path here before resuming
            // the coroutine.
            val scannedPath = Ref.ObjectRef<String>()
            scannedPath.element = ""
            var ok = true
            try {
                val buf = ByteArray(1024)
                var read: Int
                do {
                    read = fis.read(buf)
                    if (read != -1) {
                        fos.write(buf, 0, read)
                    }
                } while (read != -1)
            } catch (e: Exception) {
                e.printStackTrace()
                // A failed copy skips the scan and falls through to the empty emit.
                ok = false
            } finally {
                // Each stream is closed in its own try, so a failure closing one still lets the
                // other be closed.
                try {
                    fis.close()
                } catch (ignore: Exception) {
                }
                try {
                    fos.close()
                } catch (ignore: Exception) {
                }
            }
            if (ok) {
                // Suspends until onScanCompleted resumes it. By then the listener has deleted the
                // source and set scannedPath.
                suspendCoroutine<String> { cont ->
                    MediaScannerConnection.scanFile(repository.application,
                        arrayOf(out.path),
                        arrayOf("video/*"),
                        ScanCompletionListener(file, scannedPath, cont)
                    )
                }
                // Emits the value the listener stored; the value the continuation resumed with is
                // not used.
                emit(OnceValue(scannedPath.element))
                return
            }
        }
        emit(OnceValue(""))
    } catch (e: Exception) {
        e.printStackTrace()
        emit(OnceValue(""))
    }
}
