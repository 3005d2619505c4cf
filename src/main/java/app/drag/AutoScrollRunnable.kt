/*
 * Scrolls the host listener's RecyclerView by the host's scroll speed and reposts itself on the
 * host's handler, looping while the host's scrollingUp or scrollingDown flag stays set.
 */
package app.drag

class AutoScrollRunnable(dragSelectTouchListener : DragSelectTouchListener) : Runnable {

    private val host: DragSelectTouchListener = dragSelectTouchListener

    override fun run() {
        val recyclerView = host.recyclerView
        // Wait for the layout height to settle before scrolling
        if (recyclerView != null && recyclerView.height != host.getLastHeight()) {
            // When the height differs from the recorded one, the new height is stored and this
            // pass neither scrolls nor reposts.
            host.lastHeight = recyclerView.height
            return
        }
        if (host.scrollingUp) {
            host.recyclerView?.scrollBy(0, -host.getScrollSpeed())
            // A zero delay queues the next pass at once, so scrolling continues until both flags
            // are cleared.
            host.getHandler().postDelayed(this, 0)
        } else if (host.scrollingDown) {
            host.recyclerView?.scrollBy(0, host.getScrollSpeed())
            host.getHandler().postDelayed(this, 0)
        }
    }
}
