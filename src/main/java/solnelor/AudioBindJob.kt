/*
 * Hashes the audio file at localPath and shows the binding's match view or mismatch view depending
 * on whether the hash equals audio.md5.
 */
package solnelor

import android.text.TextUtils
import android.view.View
import com.fenvaro.videoeditor.vo.Audio
import app.editor.ui3.AudioItemBinding
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.util.Md5Utils

suspend fun AudioBindJob(audio: Audio, thisRun: AudioItemBinding) {
    // Hashing runs on whatever dispatcher calls this suspend function; only the visibility changes
    // move to Main.
    val md5 = Md5Utils.getFileMd5(File(audio.localPath))
    // Views are updated on the main thread once the file's MD5 is known
    withContext(Dispatchers.Main) {
        if (TextUtils.equals(md5, audio.md5)) {
            thisRun.matchView.visibility = View.VISIBLE
            thisRun.mismatchView.visibility = View.GONE
        } else {
            // INVISIBLE keeps the match view's space in the layout, while GONE removes the
            // mismatch view entirely.
            thisRun.matchView.visibility = View.INVISIBLE
            thisRun.mismatchView.visibility = View.VISIBLE
        }
    }
}
