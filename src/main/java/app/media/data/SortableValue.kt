package app.media.data

/**
 * T must be comparable with itself or a supertype. No members are declared.
 */
abstract class SortableValue<T : Comparable<in T>>
