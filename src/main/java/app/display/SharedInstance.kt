/*
 * Keeps one shared SharedInstance in a mutable companion field, null until something assigns it.
 */
package app.display

class SharedInstance {
    companion object {
        var instance: SharedInstance? = null
    }
}
