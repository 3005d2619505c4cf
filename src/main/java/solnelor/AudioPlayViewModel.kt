/*
 * Holds music-picker state shared across the activity: a play request, a play-state pair of track
 * and playing flag, and the current track. Each mutable source is exposed through an identity
 * Transformations.map as read-only LiveData. setPlaying assigns value directly, so it must run on
 * the main thread.
 */
package solnelor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import app.filter.OnceValue
import com.fenvaro.videoeditor.vo.Audio

class AudioPlayViewModel : ViewModel() {
    val playRequest = MutableLiveData<OnceValue<Audio?>>()
    val playRequestLive: LiveData<OnceValue<Audio?>> = Transformations.map(playRequest) { it }
    val playStateEvent = MutableLiveData<Pair<Audio?, Boolean>>()
    val playState: LiveData<Pair<Audio?, Boolean>> = Transformations.map(playStateEvent) { it }
    val currentAudio = MutableLiveData<Audio>()
    val currentAudioLive: LiveData<Audio> = Transformations.map(currentAudio) { it }

    fun setPlaying(audio: Audio?, isPlaying: Boolean) {
        playStateEvent.value = Pair(audio, isPlaying)
    }
}
