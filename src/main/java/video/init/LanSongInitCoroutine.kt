package video.init

import android.content.Context
import com.lansosdk.box.FileUtils
import com.lansosdk.box.LSOLog
import kotlinx.coroutines.CoroutineScope

/**
 * Readies the video engine at the app's start. The engine here is a stand-in with no native
 * library or licence to load: it needs only its work folder, which this makes.
 */
class LanSongInitCoroutine(context: Context) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        LSOLog.d("video engine ready, work folder " + FileUtils.getSaveDir())
    }
}
