/*
 * Loads a bundled JSON asset into a list of Audio through Gson and the List<Audio> type token. It
 * fills each entry's end time, cover and download URLs, and local file path, then emits the list.
 * Any failure emits an empty list.
 */
package app.mediastore

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.network.ApiClient
import com.fenvaro.videoeditor.vo.Audio
import com.google.gson.Gson
import java.io.File

internal fun EditorRepository.recommendAudioList(): LiveData<List<Audio>> = liveData {
    try {
        val inputStream = application.assets.open("audio/audio_config.json")
        val resultJson = inputStream.bufferedReader().use { it.readText() }
        val audioList = Gson()
            .fromJson<List<Audio>>(
                resultJson,
                AudioListTypeToken().type
            )
        for (audio in audioList) {
            // The end time starts at the full duration, and the URLs join the media base URL with
            // the remote paths.
            audio.endTime = audio.duration
            audio.coverUrl = ApiClient.mediaBaseUrl + "video-editor/" + audio.coverPath
            audio.localPath = File(application.getExternalFilesDir(null), audio.mRemotePath).path
            audio.downloadUrl = ApiClient.mediaBaseUrl + "video-editor/" + audio.mRemotePath
        }
        emit(audioList)
    } catch (e: Exception) {
        emit(emptyList<Audio>())
    }
}
