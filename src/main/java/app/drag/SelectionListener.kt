/*
 * Callbacks that drag selection uses to query and change each adapter position's selection.
 */
package app.drag

interface SelectionListener {
    fun isSelectable(position : Int) : Boolean
    fun setSelected(index : Int, selected : Boolean)
    fun isSelected(index : Int) : Boolean
}
