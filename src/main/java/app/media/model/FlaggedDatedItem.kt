/*
 * Adds a count, a position and a selected flag, which defaults to true, to DatedItem.
 */
package app.media.model

class FlaggedDatedItem(
    val count: Int = 0,
    val position: Int = 0,
    val selected: Boolean = true,
) : DatedItem()
