package editor2

import android.content.Context
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

/*
    将返回键事件转交给 onBackPressed
 */
abstract class BackPressFragment : Fragment() {
    /**
     * An OnBackPressedCallback built enabled is registered for this fragment, and handleOnBackPressed forwards to onBackPressed.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val dispatcher = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBackPressed()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, dispatcher)
    }

    abstract fun onBackPressed()
}
