package editor2

import android.content.Context
import androidx.activity.d_2
import androidx.fragment.app.Fragment

/*
    将返回键事件转交给 onBackPressed
 */
abstract class BackPressFragment : Fragment() {
    /**
     * A d_2 built with true is registered for this fragment, and a() forwards to onBackPressed.
     */
    override fun B1(context: Context) {
        super.B1(context)
        val dispatcher = object : d_2(true) {
            override fun a() {
                onBackPressed()
            }
        }
        V1().g.a(this, dispatcher)
    }

    abstract fun onBackPressed()
}
