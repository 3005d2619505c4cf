/*
 * Builds Handlers whose messages can be marked asynchronous, using Handler.createAsync on Android
 * P and later and a hidden constructor before that. It also keeps one main-looper dispatcher built
 * from such a handler.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

object HandlerFactory {

    /**
     * Built once when the object is first used, and any failure while reflecting or constructing
     * leaves it null.
     */
    private val dispatcher: MainThreadDispatcher? =
        kotlin.runCatching {
            MainThreadHandler(createHandler(Looper.getMainLooper(), true), null, false) as MainThreadDispatcher
        }.getOrNull()

    @Volatile
    private var choreographer: Choreographer? = null

    fun createHandler(looper: Looper, async: Boolean): Handler {
        return if (async) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java
                ).invoke(null, looper) as Handler
            } else {
                // The three-argument constructor takes the async flag, and when it is missing the
                // method returns a plain synchronous Handler.
                val ctor: Constructor<Handler> = try {
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                } catch (e: NoSuchMethodException) {
                    // Hidden constructor absent. Fall back to non-async constructor.
                    return Handler(looper)
                }
                ctor.newInstance(looper, null, true)
            }
        } else {
            Handler(looper)
        }
    }


}
