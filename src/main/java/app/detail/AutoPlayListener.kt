/*
 * Callbacks through which AutoPlayController reports auto scrolling to its host.
 */
package app.detail

interface AutoPlayListener {
    fun onAutoScroll()
    fun onAutoScrollStopped()
}
