package gallery.repository

import app.events.MemoryUpdatedEvent
import app.media.data.DataLoader
import org.greenrobot.eventbus.EventBus

/**
 * Passes the repository's data changes on to the screens as a MemoryUpdatedEvent.
 */
class GalleryDataLoader : DataLoader {
    override fun onDataChanged() {
        EventBus.getDefault().post(MemoryUpdatedEvent())
    }
}
