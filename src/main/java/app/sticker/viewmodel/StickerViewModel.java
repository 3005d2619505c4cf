/*
 * Exposes the sticker tables of the Room database as LiveData lists. Each getter acquires a
 * RoomSQLiteQuery and binds its group name when it has one. It then asks the database's
 * invalidation tracker for LiveData that reruns the matching callable whenever the named table
 * changes. The database comes from the loader returned by CoverLoaderProvider, which every getter
 * casts to MediaCoverLoaderImpl.
 */
package app.sticker.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

import androidx.room.RoomSQLiteQuery;

import app.media.AlbumItem2;
import app.media.EffectItem;
import app.media.GifItem;
import app.media.SlideItem;
import app.media.TrimItem;

public class StickerViewModel extends AndroidViewModel {

    public StickerViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Looks up the loader through CoverLoaderProvider with the application rather than an
     * activity.
     */
    public final MediaCoverLoader getDatabase() {
        return CoverLoaderProvider.getInstance(getApplication()).getCoverLoader();
    }

    public LiveData<List<TrimItem>> getStickers(String groupName) {
        // The cast fails unless the loader is a MediaCoverLoaderImpl, whose database field the
        // last line reads.
        MediaCoverLoaderImpl loader = (MediaCoverLoaderImpl) getDatabase();
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Sticker WHERE groupName = ?", 1);
        // Null takes its own branch. Index 1 is the only "?" in the query, which matches the count
        // of 1 passed to acquire.
        if (groupName == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, groupName);
        }
        // false means the callable is not run inside a transaction; observers get a fresh list
        // after each change to Sticker.
        return loader.database.getInvalidationTracker().createLiveData(new String[]{"Sticker"}, false, new StickersCallable(loader, query));
    }

    public LiveData<List<EffectItem>> getStickerGroups() {
        MediaCoverLoaderImpl loader = (MediaCoverLoaderImpl) getDatabase();
        // The query has no parameters, so the count is 0; groups come back in shopPosition order.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM StickerGroup ORDER BY shopPosition", 0);
        return loader.database.getInvalidationTracker().createLiveData(new String[]{"StickerGroup"}, false, new StickerGroupsCallable(loader, query));
    }

    public LiveData<List<GifItem>> getFreeStickers() {
        MediaCoverLoaderImpl loader = (MediaCoverLoaderImpl) getDatabase();
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM FreeSticker ORDER BY position", 0);
        return loader.database.getInvalidationTracker().createLiveData(new String[]{"FreeSticker"}, false, new FreeStickersCallable(loader, query));
    }

    public LiveData<List<AlbumItem2>> getPosterStickers(String groupName) {
        MediaCoverLoaderImpl loader = (MediaCoverLoaderImpl) getDatabase();
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM PosterSticker WHERE groupName = ?", 1);
        // SQL treats groupName = NULL as never true, so a null name yields an empty list.
        if (groupName == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, groupName);
        }
        // Reruns whenever PosterSticker changes.
        return loader.database.getInvalidationTracker().createLiveData(new String[]{"PosterSticker"}, false, new PosterStickersCallable(loader, query));
    }

    public LiveData<List<SlideItem>> getSplicingStickers(String groupName) {
        MediaCoverLoaderImpl loader = (MediaCoverLoaderImpl) getDatabase();
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM SplicingSticker WHERE groupName = ?", 1);
        if (groupName == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, groupName);
        }
        // Reruns whenever SplicingSticker changes.
        return loader.database.getInvalidationTracker().createLiveData(new String[]{"SplicingSticker"}, false, new SplicingStickersCallable(loader, query));
    }
}
