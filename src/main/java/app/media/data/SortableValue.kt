package app.media.data

/**
 * T must be comparable with itself or a supertype. A step of the media sync: it takes the items
 * read from MediaStore, brings the cache in line with them and returns the list.
 */
abstract class SortableValue<T : Comparable<in T>> {
    abstract fun process(data: List<T>): List<T>
}
