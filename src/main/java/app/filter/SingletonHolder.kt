package app.filter

/**
 * Holds one instance of T, built from an argument of type A by creator on first use; creator is
 * dropped once it has run.
 */
open class SingletonHolder<T, A>(creator: (A) -> T) {
    @Volatile
    var instance: T? = null

    var creator: ((A) -> T)? = creator

    fun getInstance(arg: A): T {
        return instance ?: synchronized(this) {
            instance ?: creator!!.invoke(arg).also {
                instance = it
                creator = null
            }
        }
    }
}
