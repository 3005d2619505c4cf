/*
 * Ignores modelClass and always builds an AudioPlayViewModel, cast to the requested type.
 */
package solnelor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AudioPlayFactory : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AudioPlayViewModel() as T
    }
}
