/*
 * Callbacks from EffectTouchListener, each given the touched item's adapter position.
 */
package effects

interface OnEffectItemListener {
    fun onItemClick(position: Int)
    fun onItemLongPress(position: Int)
    fun onItemTouchEnd(position: Int)
}
