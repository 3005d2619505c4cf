/*
 * Downloads the three image assets of one cutout stencil as a WorkManager task and records where
 * they were saved. The worker reads its keys from the input Data and loads the matching
 * CutoutStencil row through Room into a VideoItem2. It then builds a list of cover, background and
 * thumbnail entries, deleting any file a previous download left at the stored local path. Each
 * entry is fetched from a primary host with a mirror as fallback, and progress is published after
 * every entry. Finally the row is written back through updateStencil as either fully downloaded or
 * reset, matching the Success or Failure result.
 */
package com.fenvaro.lib.photos.download.remote;

import app.sticker.viewmodel.CoverLoader;
import app.sticker.viewmodel.CoverLoaderProvider;
import app.sticker.viewmodel.MediaCoverLoader;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.media.FileEntry;
import app.media.VideoItem2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import http.HttpClient;

/**
 * Worker for stencils whose assets are several files; it relies on the inherited downloadFile and
 * getLocalFile helpers.
 */
public class DownLoadMultipleFileWork extends BaseDownLoadWork {

    /**
     * Constructor.
     *
     * @param context      The application {@link Context}.
     * @param workerParams Parameters to setup the internal state of this work.
     */
    public DownLoadMultipleFileWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns Failure when an input key is missing, when no stencil row is found, or when any of
     * the three assets fails to download, and Success only when all three are saved. The database
     * row is updated in both of the last two cases, so once downloading starts the stored state
     * matches the result.
     */
    @Override
    public ListenableWorker.Result downloadFiles(HttpClient client, Context context) {
        Data data = this.getInputData();
        String videoID = data.getString("key-uri");
        String downloadPath = data.getString("downloadPath");
        String downloadType = data.getString("downloadType");

        String downloadPathCdn = data.getString("downloadPathCdn");

        // All three of these keys are required; a missing one fails the work before any database
        // or network access.
        if (videoID == null || downloadPath == null || downloadType == null) {
            return new Result.Failure();
        }

        VideoItem2 videoItem2 = null;
        CoverLoader coverLoader = CoverLoaderProvider.getInstance(context).getCoverLoader();
        // The database lookup happens only for the cutout_stencil type and only when a loader
        // exists; any other type leaves videoItem2 null and so ends in Failure below.
        if (coverLoader != null && downloadType.equals("cutout_stencil")) {
            // The cast assumes the provider's loader is a MediaCoverLoader, whose database field
            // runs the raw query; any other loader type would throw ClassCastException here.
            MediaCoverLoader mediaCoverLoader = (MediaCoverLoader) coverLoader;
            // Binds downloadPath to the single placeholder; the query object is handed back to
            // Room's pool in the finally block.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CutoutStencil WHERE downloadPath = ?", 1);
            query.bindString(1, downloadPath);
            // Room rejects a blocking query issued inside a suspending transaction, and this check
            // raises that error before the query runs.
            mediaCoverLoader.database.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(mediaCoverLoader.database, query, false, null);
            try {
                // Each lookup throws if the CutoutStencil table lacks that column, so a renamed
                // column makes the worker throw instead of returning Failure.
                int cutoutStencilTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStencilType");
                int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                int progressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
                int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
                int isHotIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
                int cutoutGroupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutGroupName");
                int cutoutThumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbPath");
                int cutoutThumbHighIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbHigh");
                int cutoutCoverPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutCoverPath");
                int cutoutBackgroundPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundPath");
                int cutoutXIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutX");
                int cutoutYIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutY");
                int isCutoutTransparentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isCutoutTransparent");
                int isBackgroundColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isBackgroundColor");
                int cutoutBackgroundColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundColor");
                int cutoutWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutWidth");
                int cutoutHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutHeight");
                int cutoutScaleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutScale");
                int cutoutFilterNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutFilterName");
                int cutoutStrokePositionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStrokePosition");
                int cutoutCoverLocalPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutCoverLocalPath");
                int cutoutBackgroundLocalPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundLocalPath");
                int cutoutCoverNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutCoverName");
                int cutoutBackgroundNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundName");
                int cutoutThumbNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbName");
                int cutoutThumbLocalPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbLocalPath");
                int isCutoutCenterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isCutoutCenter");
                int cutoutStrokeColorPositionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStrokeColorPosition");
                int cutoutStrokeColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStrokeColor");
                int cutoutRotateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutRotate");
                int isCutoutShowIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isCutoutShow");
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                // Only the first matching row is read; if downloadPath matches nothing, videoItem2
                // stays null. Integer flags become booleans by treating any nonzero value as true,
                // e.g. needPay stored as 1 gives true.
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(idIndex);
                    String fileName = cursor.getString(fileNameIndex);
                    String type = cursor.getString(downloadTypeIndex);
                    videoItem2 = new VideoItem2(id, type, fileName);
                    videoItem2.cutoutStencilType = cursor.getInt(cutoutStencilTypeIndex);
                    videoItem2.position = cursor.getInt(positionIndex);
                    videoItem2.needPay = cursor.getInt(needPayIndex) != 0;
                    videoItem2.progress = cursor.getInt(progressIndex);
                    videoItem2.downloadState = cursor.getInt(downloadStateIndex);
                    videoItem2.isHot = cursor.getInt(isHotIndex) != 0;
                    videoItem2.cutoutGroupName = cursor.getString(cutoutGroupNameIndex);
                    videoItem2.cutoutThumbPath = cursor.getString(cutoutThumbPathIndex);
                    videoItem2.cutoutThumbHigh = cursor.getString(cutoutThumbHighIndex);
                    videoItem2.cutoutCoverPath = cursor.getString(cutoutCoverPathIndex);
                    videoItem2.cutoutBackgroundPath = cursor.getString(cutoutBackgroundPathIndex);
                    videoItem2.cutoutX = cursor.getInt(cutoutXIndex);
                    videoItem2.cutoutY = cursor.getInt(cutoutYIndex);
                    videoItem2.isCutoutTransparent = cursor.getInt(isCutoutTransparentIndex) != 0;
                    videoItem2.isBackgroundColor = cursor.getInt(isBackgroundColorIndex) != 0;
                    videoItem2.cutoutBackgroundColor = cursor.getString(cutoutBackgroundColorIndex);
                    videoItem2.cutoutWidth = cursor.getInt(cutoutWidthIndex);
                    videoItem2.cutoutHeight = cursor.getInt(cutoutHeightIndex);
                    videoItem2.cutoutScale = cursor.getInt(cutoutScaleIndex);
                    videoItem2.cutoutFilterName = cursor.getString(cutoutFilterNameIndex);
                    videoItem2.cutoutStrokePosition = cursor.getInt(cutoutStrokePositionIndex);
                    videoItem2.cutoutCoverLocalPath = cursor.getString(cutoutCoverLocalPathIndex);
                    videoItem2.cutoutBackgroundLocalPath = cursor.getString(cutoutBackgroundLocalPathIndex);
                    videoItem2.cutoutCoverName = cursor.getString(cutoutCoverNameIndex);
                    videoItem2.cutoutBackgroundName = cursor.getString(cutoutBackgroundNameIndex);
                    videoItem2.cutoutThumbName = cursor.getString(cutoutThumbNameIndex);
                    videoItem2.cutoutThumbLocalPath = cursor.getString(cutoutThumbLocalPathIndex);
                    videoItem2.isCutoutCenter = cursor.getInt(isCutoutCenterIndex) != 0;
                    videoItem2.cutoutStrokeColorPosition = cursor.getInt(cutoutStrokeColorPositionIndex);
                    videoItem2.cutoutStrokeColor = cursor.getString(cutoutStrokeColorIndex);
                    videoItem2.cutoutRotate = cursor.getInt(cutoutRotateIndex);
                    videoItem2.isCutoutShow = cursor.getInt(isCutoutShowIndex) != 0;
                    videoItem2.downloadPath = cursor.getString(downloadPathIndex);
                    videoItem2.downloaded = cursor.getInt(downloadedIndex) != 0;
                    videoItem2.localPath = cursor.getString(localPathIndex);
                    videoItem2.groupName = cursor.getString(groupNameIndex);
                    videoItem2.thumbPath = cursor.getString(thumbPathIndex);
                    videoItem2.versionCode = cursor.getString(versionCodeIndex);
                }
            } finally {
                // Closing the cursor and releasing the query run even when a column lookup throws.
                cursor.close();
                query.release();
            }
        }

        if (videoItem2 == null) {
            return new Result.Failure();
        }
        // Entries are added in the fixed order cover, background, thumb with type codes 0, 1 and
        // 2, which the download loop uses to pick the field to update.
        List<FileEntry> filePathList = new ArrayList<>();


        // The target file comes from getLocalFile using the asset's name, while the entry's remote
        // path is the part appended to the host URL.
        File fileCoverPath = getLocalFile(context, videoItem2, videoItem2.cutoutCoverName);
        FileEntry cover = new FileEntry(fileCoverPath, videoItem2.cutoutCoverPath, 0);
        // Both branches add the entry; a non-empty stored local path only means the old file is
        // deleted first, so every run downloads all three assets again.
        if (TextUtils.isEmpty(videoItem2.cutoutCoverLocalPath)) {
            filePathList.add(cover);
        } else {
            File file = new File(videoItem2.cutoutCoverLocalPath);
            if (file.exists()) {
                file.delete();
            }
            filePathList.add(cover);
        }

        File fileBgPath = getLocalFile(context, videoItem2, videoItem2.cutoutBackgroundName);
        // Same pattern for the background, type code 1.
        FileEntry background = new FileEntry(fileBgPath, videoItem2.cutoutBackgroundPath, 1);
        if (TextUtils.isEmpty(videoItem2.cutoutBackgroundLocalPath)) {
            filePathList.add(background);
        } else {
            File file = new File(videoItem2.cutoutBackgroundLocalPath);
            if (file.exists()) {
                file.delete();
            }
            filePathList.add(background);
        }


        File fileThumbPath = getLocalFile(context, videoItem2, videoItem2.cutoutThumbName);
        // Same pattern for the thumbnail, type code 2.
        FileEntry thumb = new FileEntry(fileThumbPath, videoItem2.cutoutThumbPath, 2);
        if (TextUtils.isEmpty(videoItem2.cutoutThumbLocalPath)) {
            filePathList.add(thumb);
        } else {
            File file = new File(videoItem2.cutoutThumbLocalPath);
            if (file.exists()) {
                file.delete();
            }
            filePathList.add(thumb);
        }

        Data progress;
        int successCount = 0;
        // param is reused across iterations and after the loop, so each progress message carries
        // the latest values and the failure message keeps the last percentage.
        Map<String, Object> param = new HashMap<>();
        for (int i = 0; i < filePathList.size(); i++) {
            FileEntry coverEntry = filePathList.get(i);
            File localPath = coverEntry.file;
            String filePath = coverEntry.remotePath;
            // An entry with a null file or an empty remote path is skipped and not counted, which
            // alone is enough to send the job into the failure branch.
            if (localPath != null && !TextUtils.isEmpty(filePath)) {
                // Try the primary host first, then fall back to the mirror
                boolean result = downloadFile(client, localPath, "https://assets.example/photolib/" + filePath);
                // The mirror is tried only when the primary download reports false; both write to
                // the same local file.
                if (!result) {
                    result = downloadFile(client, localPath, "https://backup.example/photolib/" + filePath);
                }


                // On success the stored local path for that asset becomes the new file's path,
                // chosen by the type code set when the list was built.
                if (result) {
                    if (coverEntry.type == 0) {
                        videoItem2.cutoutCoverLocalPath = localPath.getPath();
                    } else if (coverEntry.type == 1) {
                        videoItem2.cutoutBackgroundLocalPath = localPath.getPath();
                    } else if (coverEntry.type == 2) {
                        videoItem2.cutoutThumbLocalPath = localPath.getPath();
                    }
                    successCount = successCount + 1;
                }
            }
            // Percentage is taken after this entry counts as done, so with three entries it
            // reports 33, 66 and 100 here. Completion also shows through the stored
            // progress of 100 and the Success result.
            int percentage = (int) (1.0f * (i + 1) / filePathList.size() * 100);
            //发送进度
            param.put("key-download-multiple-name", videoItem2.cutoutGroupName);
            // State 2 is sent with every per-entry update, the same value stored as downloadState
            // when all three assets succeed.
            param.put("key-download-state", 2);
            param.put("key-download-multiple-progress", percentage);
            progress = new Data(param);
            Data.toByteArrayInternal(progress);
            // setProgressAsync publishes the update to WorkManager observers without waiting for
            // it to be stored.
            setProgressAsync(progress);
        }

        // successCount equals the list size, three, only when every entry was downloaded; a single
        // failure, e.g. 2 of 3, takes the reset path.
        if (successCount == filePathList.size()) {
            // Marks the row as fully downloaded with stencil type 2, progress 100 and download
            // state 2. The coverLoader cast below never sees null, because videoItem2 is set only
            // when coverLoader was non-null.
            videoItem2.cutoutStencilType = 2;
            videoItem2.progress = 100;
            videoItem2.downloadState = 2;
            ((MediaCoverLoader) coverLoader).updateStencil(videoItem2);
            return new Result.Success();
        }

        // On partial failure the row is reset to stencil type 1, progress 0 and state 0, but the
        // local paths of any assets that did download are still written back with it.
        videoItem2.cutoutStencilType = 1;
        videoItem2.progress = 0;
        videoItem2.downloadState = 0;
        ((MediaCoverLoader) coverLoader).updateStencil(videoItem2);


        // Only the state changes to 3; the name and percentage from the last loop pass stay in the
        // map, so this message carries progress 100 together with state 3.
        param.put("key-download-state", 3);
        progress = new Data(param);
        Data.toByteArrayInternal(progress);
        setProgressAsync(progress);
        return new Result.Failure();
    }
}
