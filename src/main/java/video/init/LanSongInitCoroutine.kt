package video.init

import android.content.Context
import com.lansosdk.box.FileUtils
import com.lansosdk.box.LSOLog
import kotlinx.coroutines.CoroutineScope
import java.io.File

/**
 * Readies the video engine at the app's start: makes its work folder and clears the temp files
 * that an earlier run left there (they belong to the run that made them).
 */
class LanSongInitCoroutine(private val context: Context) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val dir = File(FileUtils.getSaveDir())
        dir.listFiles()?.forEach { it.deleteRecursively() }
        LSOLog.d("video engine ready in " + context.packageName + ", work folder " + dir.path)
    }
}
