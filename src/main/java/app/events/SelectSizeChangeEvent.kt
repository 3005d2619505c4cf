/*
 * Event reporting the selected count alongside the total count of items.
 */
package app.events

data class SelectSizeChangeEvent (
    val size:Int,
    val totalSize:Int
)
