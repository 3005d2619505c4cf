package viewmodel;

import androidx.room.RoomSQLiteQuery;

import app.media.EffectItem;
import app.sticker.viewmodel.RowsCallable;
import app.sticker.viewmodel.MediaCoverLoader;

/**
 * The sticker groups (rows of StickerGroup) that the sticker panel lists.
 */
public class LoadGroupsCallable extends RowsCallable<EffectItem> {
    public LoadGroupsCallable(MediaCoverLoader loader, RoomSQLiteQuery query) {
        super(loader, query, EffectItem.class);
    }
}
