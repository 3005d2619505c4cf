/*
 * Event carrying a result of any type and an optional source-fragment name.
 */
package app.events

data class ActivityReenterEvent<T>(
    val data: T,
    val fromFragment: String?
)
