/*
 * Returns the wrapped value on the first getValueOnce call and null on every later call.
 */
package app.filter

class OnceValue<T>(private val value: T) {

    var isConsumed = false
        private set

    fun getValueOnce(): T? =
        if (isConsumed) null
        else value.also {
            isConsumed = true
        }

}
