/*
 * Creates a ThemeViewModel from the stored Application whatever class is requested, returning it
 * through an unchecked cast to T.
 */
package app.editor4

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ThemeViewModelFactory(val application: Application) :
    ViewModelProvider.AndroidViewModelFactory(application) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ThemeViewModel(application) as T
    }
}
