package sticker.shop;

import app.media.AlbumItem2;
import app.sticker.viewmodel.CoverLoader;
import app.sticker.viewmodel.MediaCoverLoader;

/**
 * Pushes one group's changed state to the cover loader, typically run off the main thread.
 */
public class GroupUpdateTask implements Runnable {
    public final PosterShopFragment owner;

    public final AlbumItem2 group;

    public GroupUpdateTask(final PosterShopFragment owner, final AlbumItem2 group) {
        this.owner = owner;
        this.group = group;
    }

    @Override
    public void run() {
        // The loader is read when the task runs. A null loader skips the update, and any other
        // loader type fails the cast.
        final CoverLoader downloadController = owner.stickerDatabase;
        if (downloadController != null) {
            ((MediaCoverLoader) downloadController).updateGroup(group);
        }

    }
}
