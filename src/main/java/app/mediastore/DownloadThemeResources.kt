/*
 * Downloads a theme's nine resource files (color, mask, loop and music variants) in parallel and
 * reports progress through the given LiveData. It first hashes each non-blank local file, and
 * counts those whose hash differs from the expected MD5; that count is the divisor for every
 * progress share. One flow per resource is merged and collected. A RangeError event reports
 * progress, an HttpError is a failure, and any other event marks the path in its message as
 * finished. Once every path is finished, the theme is flagged as downloaded and saved through the
 * theme DAO.
 */
package app.mediastore

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import app.network.ServiceError
import com.fenvaro.videoeditor.vo.Theme
import kotlinx.coroutines.flow.DEFAULT_CONCURRENCY
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flattenMerge
import app.util.Md5Utils
import java.io.File

// Posts Integer.MIN_VALUE to liveData on a failure and Integer.MAX_VALUE once every resource is downloaded.
internal suspend fun EditorRepository.downloadThemeResources(theme: Theme, liveData: MutableLiveData<Pair<Theme, Int>>) {
        // Paths reported as finished. It is compared against each theme path after every
        // completion event.
        val tempDownLoadList = HashSet<String>()
        // Latest progress share for each path, keyed by the event message. Each new event replaces
        // the old value for its path.
        val progressMap: HashMap<String, Int> = hashMapOf()
        // Once set, it is never reset, so every later post is MIN_VALUE, including progress and
        // completion events.
        var hasErr = false
        // Number of resources whose local MD5 differs from the expected one. Each such file
        // contributes at most 100 / totalSize to the overall progress.
        var totalSize = 0
        var progress = 0
        val localMd5Map: HashMap<String, String> = hashMapOf()

        val pathMd5Map = mapOf<String, String?>(
                Pair(theme.colorPath, theme.colorMd5),
                Pair(theme.colorHorizontalPath, theme.colorHorizontalMd5),
                Pair(theme.maskPath, theme.maskMd5),
                Pair(theme.maskHorizontalPath, theme.maskHorizontalMd5),
                Pair(theme.colorLoopPath, theme.colorLoopMd5),
                Pair(theme.colorLoopHorizontalPath, theme.colorLoopHorizontalMd5),
                Pair(theme.maskLoopPath, theme.maskLoopMd5),
                Pair(theme.maskLoopHorizontalPath, theme.maskLoopHorizontalMd5),
                Pair(theme.musicPath, theme.musicMd5)
        )

        // Blank paths are skipped, so they get no local hash and do not count toward totalSize.
        pathMd5Map.entries.filter {
            !TextUtils.isEmpty(it.key)
        }.forEach {
            val localMd5 = Md5Utils.getFileMd5(File(application.getExternalFilesDir(null), it.key))
            localMd5Map[it.key] = localMd5
            // TextUtils.equals treats two nulls as equal, so only a differing non-null pair or a
            // single null adds to the count.
            if (!TextUtils.equals(localMd5, it.value)) {
                totalSize++
            }
        }

        // Each flow gets the hash computed above, or "" when no hash was stored for that path, as
        // for a blank path.
        val downLoadList = arrayOf(
                createDownloadFlow(theme.colorPath, theme.colorMd5, localMd5Map[theme.colorPath]?:""),
                createDownloadFlow(theme.colorHorizontalPath, theme.colorHorizontalMd5, localMd5Map[theme.colorHorizontalPath]?:""),
                createDownloadFlow(theme.maskPath, theme.maskMd5, localMd5Map[theme.maskPath]?:""),
                createDownloadFlow(theme.maskHorizontalPath, theme.maskHorizontalMd5, localMd5Map[theme.maskHorizontalPath]?:""),
                createDownloadFlow(theme.colorLoopPath, theme.colorLoopMd5, localMd5Map[theme.colorLoopPath]?:""),
                createDownloadFlow(theme.colorLoopHorizontalPath, theme.colorLoopHorizontalMd5, localMd5Map[theme.colorLoopHorizontalPath]?:""),
                createDownloadFlow(theme.maskLoopPath, theme.maskLoopMd5, localMd5Map[theme.maskLoopPath]?:""),
                createDownloadFlow(theme.maskLoopHorizontalPath, theme.maskLoopHorizontalMd5, localMd5Map[theme.maskLoopHorizontalPath]?:""),
                createDownloadFlow(theme.musicPath, theme.musicMd5, localMd5Map[theme.musicPath]?:"")
        )

        // flattenMerge collects up to DEFAULT_CONCURRENCY inner flows at once. The collect block
        // below still handles one event at a time.
        downLoadList.asFlow().flattenMerge(DEFAULT_CONCURRENCY)
                .collect {
                    when (it) {
                        is ServiceError.RangeError -> {
                            // For example, start 512, end 1024 and totalSize 2 give 0.5 * 100 / 2
                            // = 25 for this path.
                            progressMap[it.message] = (it.start.toFloat() / it.end * 100 / totalSize).toInt()
                            val entryIterator = progressMap.entries.iterator()
                            // The total is re-summed from zero on each event, so repeated events
                            // for one path do not add up twice.
                            progress = 0
                            while (entryIterator.hasNext()) {
                                val e = entryIterator.next()
                                progress += e.value
                            }
                            if(hasErr){
                                liveData.postValue(Pair(theme, Integer.MIN_VALUE))
                            }else{
                                liveData.postValue(Pair(theme, progress))
                            }

                        }
                        is ServiceError.HttpError -> {
                            hasErr = true
                            liveData.postValue(Pair(theme, Integer.MIN_VALUE))
                        }
                        else -> {
                            // The message of a completion event is taken as the finished path.
                            tempDownLoadList.add(it.message)
                            var p = Pair(theme, progress)
                            // These checks run on every completion event. Only when all nine pass
                            // does the post become MAX_VALUE instead of the current progress.
                            if (isBlankOrInSet(theme.colorPath, tempDownLoadList)
                                    && isBlankOrInSet(theme.colorHorizontalPath, tempDownLoadList)
                                    && isBlankOrInSet(theme.maskPath, tempDownLoadList)
                                    && isBlankOrInSet(theme.maskHorizontalPath, tempDownLoadList)
                                    && isBlankOrInSet(theme.colorLoopPath, tempDownLoadList)
                                    && isBlankOrInSet(theme.colorLoopHorizontalPath, tempDownLoadList)
                                    && isBlankOrInSet(theme.maskLoopPath, tempDownLoadList)
                                    && isBlankOrInSet(theme.maskLoopHorizontalPath, tempDownLoadList)
                                    && isBlankOrInSet(theme.musicPath, tempDownLoadList)
                            ) {
                                // The flag is written to the database so the downloaded state
                                // persists beyond this call.
                                theme.mResourceDownloaded = true
                                themeDb.value.getThemeDao().updateTheme(theme)
                                p = Pair(theme, Integer.MAX_VALUE)
                            }
                            // An earlier HttpError overrides both completion and MAX_VALUE.
                            if(hasErr){
                                liveData.postValue(Pair(theme, Integer.MIN_VALUE))
                            }else{
                                liveData.postValue(p)
                            }
                        }
                    }
                }
    }
