/*
 * Callbacks a layer uses to report updates, delete taps and edit taps.
 */
package app.sticker2

interface StickerLayerListener {

    fun onLayerUpdated()

    fun onDelete(layer: StickerLayer)

    fun onEdit(layer: StickerLayer)
}
