package app.editor4

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import app.filter.OnceValue
import app.mediastore.EditorRepository
import app.mediastore.saveVideoToMediaStore
import kotlinx.coroutines.Dispatchers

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
    val themes = Transformations.switchMap(themesTrigger) {
        // Each emission on themesTrigger reads repository.themes again.
        repository.themes
    }

    /**
     * The exported file's path; each one is saved to Movies through the MediaStore and pathEvent
     * then carries the saved path ("" when saving failed).
     */
    val exportedPath = MutableLiveData<String>()
    val pathEvent = Transformations.switchMap(exportedPath) { path ->
        liveData(Dispatchers.IO) { saveVideoToMediaStore(repository, path) }
    }

    /** A finished path handed back to the screen that asked for it. */
    val returnedPath = MutableLiveData<String>()

    val nameTrigger = MutableLiveData<String>()
    /**
     * A null or empty name maps to false.
     */
    val nameValid = Transformations.map(nameTrigger) { name ->
        name?.isNotEmpty() == true
    }
}
