package resource

/**
 * A value posted once through LiveData: the first take() gets it, later calls get null, so an
 * observer that is attached again does not handle the same value twice.
 */
class DataResource<T>(private var value: T?) {

    @Synchronized
    fun take(): T? {
        val taken = value
        value = null
        return taken
    }
}
