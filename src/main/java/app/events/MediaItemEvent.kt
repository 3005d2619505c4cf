/*
 * Event pairing a gallery media item with its position index.
 */
package app.events

import com.fenvaro.photos.gallery.data.bean.MediaItem

class MediaItemEvent(position:Int,mediaItem:MediaItem){
    val position = position
    val mediaItem = mediaItem
}
