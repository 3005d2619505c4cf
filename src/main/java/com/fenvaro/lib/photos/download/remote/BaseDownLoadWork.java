package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;

import app.media.MediaItem2;
import http.HttpClient;

/**
 * A download job of the shop: the subclass fetches its files with downloadFile into the sticker
 * folder and records them in the sticker database.
 */
public abstract class BaseDownLoadWork extends Worker {
    /** The folder under the app's files that holds every downloaded sticker file. */
    public static final String STICKER_FOLDER = "sticker";

    public BaseDownLoadWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        return downloadFiles(new HttpClient(), getApplicationContext());
    }

    public abstract Result downloadFiles(HttpClient client, Context context);

    /** Fetches url into localFile; answers whether the whole file arrived. */
    public boolean downloadFile(HttpClient client, File localFile, String url) {
        return downloadFile(client, localFile, url, null);
    }

    public boolean downloadFile(HttpClient client, File localFile, String url, HttpClient.ProgressListener listener) {
        return !isStopped() && client.download(url, localFile, listener);
    }

    /** Where a file of the item is kept: sticker/GROUP/NAME, or sticker/NAME without a group. */
    public static File getLocalFile(Context context, MediaItem2 item, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File folder = new File(context.getFilesDir(), STICKER_FOLDER);
        if (!TextUtils.isEmpty(item.groupName)) {
            folder = new File(folder, item.groupName);
        }
        return new File(folder, new File(name).getName());
    }
}
