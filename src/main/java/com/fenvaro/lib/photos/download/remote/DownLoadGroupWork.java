/*
 * Runs as a WorkManager job. It looks up the group row and the group's sticker rows by group name
 * through the cover loader, then downloads each remote sticker in order. The changed rows are
 * written back only after every file has arrived. Progress is published on a 0..100 scale under
 * state 2. A missing row or a failed download publishes state 3 and ends the work as a failure,
 * while stickers that are already local are only flagged downloaded.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import java.io.File;
import java.util.List;

import app.media.EffectItem;
import app.media.TrimItem;
import app.sticker.viewmodel.CoverLoaderProvider;
import app.sticker.viewmodel.MediaCoverLoaderImpl;
import http.HttpClient;

/**
 * Downloads every sticker of one group (input "groupName", "downloadType" = "sticker") into the
 * sticker folder, reporting progress, then marks the stickers local and the group downloaded.
 */
public class DownLoadGroupWork extends BaseDownLoadWork {

    public DownLoadGroupWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result downloadFiles(HttpClient client, Context context) {
        final String groupName = getInputData().getString("groupName");
        if (TextUtils.isEmpty(groupName)) {
            // Without a name there is nothing to query, and this failure carries no output data,
            // unlike the one from failed().
            return Result.failure();
        }
        MediaCoverLoaderImpl loader = (MediaCoverLoaderImpl) CoverLoaderProvider.getInstance(context).getCoverLoader();
        RoomSQLiteQuery groupQuery = RoomSQLiteQuery.acquire("SELECT * FROM StickerGroup WHERE fileName = ?", 1);
        groupQuery.bindString(1, groupName);
        List<EffectItem> groups = loader.query(groupQuery, EffectItem.class);
        RoomSQLiteQuery stickerQuery = RoomSQLiteQuery.acquire("SELECT * FROM Sticker WHERE groupName = ?", 1);
        stickerQuery.bindString(1, groupName);
        List<TrimItem> stickers = loader.query(stickerQuery, TrimItem.class);
        // An unknown group, or a group without stickers, ends the same way as a broken download.
        if (groups.isEmpty() || stickers.isEmpty()) {
            return failed(groupName);
        }

        final int count = stickers.size();
        reportProgress(groupName, 0f);
        for (int i = 0; i < count; i++) {
            TrimItem sticker = stickers.get(i);
            // Type 1 stickers are remote: the path names the file on the asset host.
            if (sticker.type == 1) {
                File localFile = getLocalFile(context, sticker,
                        TextUtils.isEmpty(sticker.fileName) ? sticker.path : sticker.fileName);
                // Copied into a final local so that the progress lambda can capture the sticker's
                // index.
                final int done = i;
                boolean result = localFile != null && downloadFile(client, localFile,
                        "https://assets.example/files/" + sticker.path,
                        (written, length) -> {
                            // Overall progress adds this file's fraction to the stickers already
                            // finished. With 4 stickers, halfway through the second one (done = 1)
                            // it is (1 + 0.5) * 100 / 4 = 37.5. An unknown length counts the file
                            // as 0 until it ends.
                            float part = length > 0 ? (float) written / length : 0f;
                            reportProgress(groupName, (done + part) * 100f / count);
                        });
                // A failure or a stop returns at once, and no row is written, because the database
                // updates happen only after the loop.
                if (!result) {
                    return failed(groupName);
                }
                sticker.localPath = localFile.getPath();
                sticker.path = localFile.getPath();
                // Once the file is local, the row points at it and type 0 marks it as no longer
                // remote.
                sticker.type = 0;
            }
            sticker.downloaded = true;
            reportProgress(groupName, (i + 1) * 100f / count);
        }
        // Reached only when every sticker succeeded, so the rows are saved all together.
        for (TrimItem sticker : stickers) {
            loader.updateSticker(sticker);
        }
        // Only the first group row matching the name is marked downloaded.
        EffectItem group = groups.get(0);
        group.downloaded = true;
        group.downloadTime = System.currentTimeMillis();
        loader.updateStickerGroup(group);
        return Result.success(new Data.Builder().putString("key-download-group-name", groupName).build());
    }

    /** Progress runs 0..100 as a float, under state 2 and the group's name. */
    public void reportProgress(String groupName, float progress) {
        setProgressAsync(new Data.Builder()
                .putString("key-download-group-name", groupName)
                .putInt("key-download-state", 2)
                .putFloat("key-download-progress", progress)
                .build());
    }

    public Result failed(String groupName) {
        Data data = new Data.Builder()
                .putString("key-download-group-name", groupName)
                .putInt("key-download-state", 3)
                .build();
        setProgressAsync(data);
        return Result.failure(data);
    }
}
