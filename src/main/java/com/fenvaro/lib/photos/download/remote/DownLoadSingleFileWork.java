/*
 * Schedules and runs the download of one free, poster or splicing item. enqueue maps the item's
 * class to a download type, tags the work with type-id, and passes the id, type and tag as input.
 * downloadFiles maps the type to its table and reloads the row by id. It then picks the item's
 * remote address, downloads into the sticker folder, and saves the row through the cover loader as
 * downloaded or reset to remote. typeOf, tableOf and the query class choice in downloadFiles must
 * agree on the same three types.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.RoomSQLiteQuery;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import java.io.File;
import java.util.List;

import app.media.AlbumItem2;
import app.media.GifItem;
import app.media.MediaItem2;
import app.media.SlideItem;
import app.sticker.viewmodel.CoverLoaderProvider;
import app.sticker.viewmodel.MediaCoverLoaderImpl;
import http.HttpClient;

/**
 * Downloads one shop item (a free background, a poster or a splicing template) into the sticker
 * folder, reporting progress, and marks its row downloaded. Input: "key-uri" (the row's id),
 * "downloadType" ("free", "poster" or "splicing") and "workTag".
 */
public class DownLoadSingleFileWork extends BaseDownLoadWork {

    public DownLoadSingleFileWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /** The table and kind of each item class. */
    public static String typeOf(MediaItem2 item) {
        // GifItem is tested first, then AlbumItem2, then SlideItem; an item of any other class
        // throws, so enqueue accepts only these three.
        if (item instanceof GifItem) {
            return "free";
        } else if (item instanceof AlbumItem2) {
            return "poster";
        } else if (item instanceof SlideItem) {
            return "splicing";
        }
        throw new IllegalArgumentException("No single download for " + item.getClass().getSimpleName());
    }

    /**
     * Unknown types give null, which downloadFiles treats as a failure before any query.
     */
    public static String tableOf(String downloadType) {
        switch (downloadType) {
            case "free":
                return "FreeSticker";
            case "poster":
                return "PosterSticker";
            case "splicing":
                return "SplicingSticker";
            default:
                return null;
        }
    }

    /** Starts the item's download (needs a network) and answers the state of its work. */
    public static LiveData<WorkInfo> enqueue(Context context, MediaItem2 item) {
        String downloadType = typeOf(item);
        // For a poster with id 12 the tag is poster-12. It is set on the caller's object, used as
        // the work's tag, and put into the input so the worker can copy it onto the row it
        // reloads.
        String workTag = downloadType + "-" + item.id;
        if (item instanceof GifItem) {
            ((GifItem) item).workTag = workTag;
        } else if (item instanceof SlideItem) {
            ((SlideItem) item).workTag = workTag;
        } else if (item instanceof AlbumItem2) {
            ((AlbumItem2) item).workTag = workTag;
        }
        // The work stays queued until a network is connected.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownLoadSingleFileWork.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInputData(new Data.Builder()
                        .putLong("key-uri", item.id)
                        .putString("downloadType", downloadType)
                        .putString("workTag", workTag)
                        .build())
                .addTag(workTag)
                .build();
        WorkManager workManager = WorkManager.getInstance(context.getApplicationContext());
        workManager.enqueue(request);
        // This LiveData follows this one request by its id, so the caller can observe its progress
        // updates and final result.
        return workManager.getWorkInfoByIdLiveData(request.getId());
    }

    @Override
    public Result downloadFiles(HttpClient client, Context context) {
        Data input = getInputData();
        // A missing id reads as -1; if no row has that id, the query returns nothing and the work
        // fails.
        long id = input.getLong("key-uri", -1L);
        String downloadType = input.getString("downloadType");
        // The null check is needed because a switch on a null string throws.
        String table = downloadType == null ? null : tableOf(downloadType);
        if (table == null) {
            return Result.failure();
        }
        MediaCoverLoaderImpl loader = (MediaCoverLoaderImpl) CoverLoaderProvider.getInstance(context).getCoverLoader();
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM " + table + " WHERE id = ?", 1);
        query.bindLong(1, id);
        // Free reads GifItem and poster reads AlbumItem2; any other type reads SlideItem, and
        // after the table check that can only be splicing.
        Class<? extends MediaItem2> type = "free".equals(downloadType) ? GifItem.class
                : "poster".equals(downloadType) ? AlbumItem2.class : SlideItem.class;
        List<? extends MediaItem2> rows = loader.query(query, type);
        if (rows.isEmpty()) {
            return Result.failure();
        }
        final MediaItem2 item = rows.get(0);
        String url;
        if (item instanceof GifItem) {
            GifItem free = (GifItem) item;
            free.workTag = input.getString("workTag");
            // Free items use their own host and prefer remoteKey over fileName when remoteKey is
            // set.
            url = "https://cdn.example/photolib/" + (TextUtils.isEmpty(free.remoteKey) ? free.fileName : free.remoteKey);
        } else {
            if (item instanceof SlideItem) {
                ((SlideItem) item).workTag = input.getString("workTag");
            } else if (item instanceof AlbumItem2) {
                ((AlbumItem2) item).workTag = input.getString("workTag");
            }
            // Posters and splicings build their address from downloadPath instead.
            url = "https://assets.example/files/" + item.downloadPath;
        }
        // The local name comes from fileName; an empty name gives a null file, and the work fails
        // without sending a request.
        File localFile = getLocalFile(context, item, item.fileName);
        boolean result = localFile != null && downloadFile(client, localFile, url,
                (written, length) -> reportProgress(item, length > 0 ? (int) (written * 100 / length) : 0, 2));
        if (!result) {
            // On failure, state 3 is published and the row is reset to remote and not downloaded
            // before it is saved.
            reportProgress(item, 0, 3);
            setState(item, 1, 0);
            update(loader, item);
            return Result.failure(new Data.Builder().putString("key-download-group-name", item.groupName)
                    .putInt("key-download-state", 3).build());
        }
        item.localPath = localFile.getPath();
        item.path = localFile.getPath();
        item.downloaded = true;
        // The file's size on disk is recorded as the downloaded size.
        setState(item, 2, localFile.length());
        update(loader, item);
        // The success output carries progress 100 but no state key, unlike the failure output.
        return Result.success(new Data.Builder().putString("key-download-group-name", item.groupName)
                .putInt("key-download-progress", 100).build());
    }

    /** Progress runs 0..100 as an int, under the state and the item's group name. */
    public void reportProgress(MediaItem2 item, int progress, int state) {
        setProgressAsync(new Data.Builder()
                .putString("key-download-group-name", item.groupName)
                .putInt("key-download-state", state)
                .putInt("key-download-progress", progress)
                .build());
    }

    /**
     * Marks the item downloaded (state 2, progress 100) or, after a failure, remote and not
     * downloaded (state 1, download state 0).
     */
    public static void setState(MediaItem2 item, int state, long size) {
        // Only state 2 counts as done; any other state zeroes progress and download state and
        // clears checked. The three classes keep these values in differently named fields:
        // AlbumItem2 writes the state into both state and type, and SlideItem stores the size in
        // fileSize.
        boolean done = state == 2;
        int progress = done ? 100 : 0;
        int downloadState = done ? 2 : 0;
        if (item instanceof GifItem) {
            GifItem free = (GifItem) item;
            free.downloadState = downloadState;
            free.downloadStatus = downloadState;
            free.status = state;
            free.progress = progress;
            free.downloadedSize = size;
            free.checked = done;
        } else if (item instanceof AlbumItem2) {
            AlbumItem2 poster = (AlbumItem2) item;
            poster.downloadState = downloadState;
            poster.state = state;
            poster.type = state;
            poster.progress = progress;
            poster.downloadedSize = size;
            poster.checked = done;
        } else if (item instanceof SlideItem) {
            SlideItem splicing = (SlideItem) item;
            splicing.downloadState = downloadState;
            splicing.state = state;
            splicing.status = state;
            splicing.progress = progress;
            splicing.fileSize = size;
            splicing.checked = done;
        }
    }

    /**
     * Each class is saved through its own loader method; an item of any other class is not saved.
     */
    public static void update(MediaCoverLoaderImpl loader, MediaItem2 item) {
        if (item instanceof GifItem) {
            loader.updateItem((GifItem) item);
        } else if (item instanceof AlbumItem2) {
            loader.updateGroup((AlbumItem2) item);
        } else if (item instanceof SlideItem) {
            loader.onItemSelected((SlideItem) item);
        }
    }
}
