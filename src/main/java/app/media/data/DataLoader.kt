package app.media.data

/**
 * Told by the media repository whenever its data has changed.
 */
interface DataLoader {
    fun onDataChanged()
}
