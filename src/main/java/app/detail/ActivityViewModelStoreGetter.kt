/*
 * Returns the host activity's ViewModelStore on each call, so ViewModels resolved through it are
 * shared at activity scope.
 */
package app.detail

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreGetter(val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
