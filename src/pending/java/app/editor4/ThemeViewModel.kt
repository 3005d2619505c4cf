package app.editor4

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.filter.OnceValue
import app.mediastore.EditorRepository

class ThemeViewModel(application: Application) : AndroidViewModel(application) {

    val repository by lazy {
        val holder = EditorRepository
        // Create the shared repository once, checking again under the lock
        holder.instance ?: synchronized(holder) {
            holder.instance ?: holder.creator!!.invoke(application).also {
                holder.instance = it
                // creator is cleared after its first use, so it must be set before the first
                // access or the !! throws.
                holder.creator = null
            }
        }
    }

    val themesTrigger = MutableLiveData<Unit>()
    val themes = Transformations.map(themesTrigger) {
        // Each emission on themesTrigger reads repository.themes again.
        repository.themes
    }

    val pathTrigger = MutableLiveData<String>()
    val pathEvent = Transformations.map(pathTrigger) { path ->
        OnceValue(path)
    }

    val nameTrigger = MutableLiveData<String>()
    /**
     * A null or empty name maps to false.
     */
    val nameValid = Transformations.map(nameTrigger) { name ->
        name?.isNotEmpty() == true
    }
}
