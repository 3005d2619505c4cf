/*
 * Finishes a pending media scan: deletes the source file, records the scanned path in the shared
 * Ref and resumes the waiting coroutine with it.
 */
package app.mediastore

import android.media.MediaScannerConnection
import android.net.Uri
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class ScanCompletionListener(
    private val file: File,
    private val ref: Ref.ObjectRef<String>,
    private val continuation: Continuation<String>
) : MediaScannerConnection.OnScanCompletedListener {

    override fun onScanCompleted(path: String?, uri: Uri?) {
        file.delete()
        ref.element = path
        continuation.resume(ref.element)
    }
}
