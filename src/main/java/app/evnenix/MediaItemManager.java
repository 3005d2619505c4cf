/*
 * Gathers several unrelated helpers behind four untyped fields (mediaSource, resolver, output and
 * pending), whose meaning is fixed by the constructor that filled them and recovered by casts in
 * each method. The media methods copy or move gallery items into an album folder. A batch method
 * clears the shared lists, loops over the items, resolves a free target name, and hands each item
 * to copyMediaItem or moveItem, which write the file and MediaStore row and then update MediaDao.
 * Other methods use the same fields as a list pool, a dependency graph for depth-first sorting, or
 * four Vector3 points for quadratic curve smoothing. A method called on an instance built by a
 * constructor that doesn't match it fails with ClassCastException.
 */
package app.evnenix;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import app.media.data.MediaRepository;
import app.media.data.MediaStoreObserver;
import app.media.data.SyncCallback;
import app.media.util.MediaUtilsKt;
import app.util.FileNameUtils;
import app.util.FileUtils;
import app.util3.MediaStoreWriter;
import app.util3.StorageHelper;
import com.fenvaro.photos.gallery.data.bean.AlbumItem;
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem;
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;
import com.google.android.gms.internal.ads.dr1;
import com.lansosdk.box.LSOLog;

import data.dao.MediaDao;


import geometry.Vector3;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;



import net.fenvaro.android.xmlparser.widget.view.MarqueeTextView;



/**
 * 合并的辅助类：图层 JSON 解析、媒体复制与移动、曲线平滑及依赖图排序。
 */
public class MediaItemManager {

    /**
     * Shared instance created lazily by getInstance; it holds the fields set by the Context and
     * TaskExecutor constructor.
     */
    public static MediaItemManager instance;

    /**
     * Holds the MediaDao for the two- and three-argument media constructors, the list pool for
     * variant 3, and the curve's control point for variant 6. In the other constructors it holds
     * their first argument, a Context, or a constraint tracker.
     */
    public Object mediaSource;

    /**
     * ContentResolver for the media constructors. For variant 3 it is the dependency map, each key
     * a node and each value an ArrayList of the nodes it depends on. For variant 6 it is the curve
     * end point, the midpoint of the last two samples.
     */
    public Object resolver;

    /**
     * In the two-argument media constructor it is the list that moveItem fills with the new items.
     * In the three-argument one it is the repository the copy batches refresh. For variant 6 it is
     * the latest raw sample.
     */
    public Object output;

    /**
     * Collects what a batch touched: copyMediaItem appends new copies, and moveItem appends the
     * originals it replaced. For variant 6 it is the curve start point, the previous midpoint.
     */
    public Object pending;

    /**
     * Synchronized, so two threads can't both see null and build two instances; after the first
     * call, later calls return the same object and their arguments are not used.
     */
    public static synchronized MediaItemManager getInstance(Context context, androidx.work.impl.utils.taskexecutor.TaskExecutor taskExecutor) {
        if (instance == null) {
            instance = new MediaItemManager(context, taskExecutor);
        }
        return instance;
    }

    /**
     * Stores the text animator's fill color, stroke color, stroke width and tracking values in
     * field order; the media, pool, graph and curve methods cast the fields to other types, so
     * they don't apply to such an instance.
     */
    public MediaItemManager(com.airbnb.lottie.model.animatable.AnimatableColorValue color, com.airbnb.lottie.model.animatable.AnimatableColorValue strokeColor, com.airbnb.lottie.model.animatable.AnimatableFloatValue strokeWidth, com.airbnb.lottie.model.animatable.AnimatableFloatValue tracking) {
        mediaSource = color;
        resolver = strokeColor;
        output = strokeWidth;
        pending = tracking;
    }

    /**
     * Picks a field set by variant. 3 gives a 10-slot pool, a SimpleArrayMap graph, an ArrayList
     * and a HashSet. 4 gives map-style containers. 6 gives four Vector3 points for the curve
     * methods. Any other value gives three 256-slot pools and a 32-slot SolverVariable array.
     */
    public MediaItemManager(int variant) {
        if (variant != 3) {
            if (variant != 4) {
                if (variant != 6) {
                    // Reached for every variant except 3, 4 and 6, including 0 and negative
                    // values.
                    mediaSource = new androidx.core.util.Pools.SimplePool<>(256);
                    resolver = new androidx.core.util.Pools.SimplePool<>(256);
                    output = new androidx.core.util.Pools.SimplePool<>(256);
                    pending = new androidx.constraintlayout.solver.SolverVariable[32];
                    return;
                }
                // Curve layout: mediaSource is the control point, resolver the end point, output
                // the latest sample and pending the start point, as stepBounds shifts them.
                mediaSource = new Vector3();
                resolver = new Vector3();
                output = new Vector3();
                pending = new Vector3();
                return;
            }
            mediaSource = new androidx.collection.ArrayMap<>();
            resolver = new SparseArray<>();
            output = new androidx.collection.LongSparseArray<>(10);
            pending = new androidx.collection.ArrayMap<>();
            return;
        }
        // loadItems and reloadInto take and return lists through this 10-slot pool; ensureNode and
        // sortNode use the SimpleArrayMap in resolver.
        mediaSource = new androidx.core.util.Pools.SimplePool<>(10);
        resolver = new androidx.collection.SimpleArrayMap<>();
        output = new ArrayList<>();
        pending = new HashSet<>();
    }

    /**
     * Layout for the move batches: output and pending start as empty lists that moveItem fills
     * with new and original items. The copy batches cast output to MediaRepository, so they need
     * the three-argument constructor instead.
     */
    public MediaItemManager(MediaDao mediaDao, ContentResolver contentResolver){
        this.mediaSource = mediaDao;
        this.resolver = contentResolver;

        this.output  = new ArrayList<>();
        this.pending  = new ArrayList<>();
    }

    /**
     * Layout for the copy batches: output is the repository that receives pending at the end of a
     * batch. moveItem adds to output as a List, so moves need the two-argument constructor.
     */
    public MediaItemManager(MediaDao mediaDao, ContentResolver contentResolver , MediaRepository mediaRepository){
        this.mediaSource = mediaDao;
        this.resolver = contentResolver;
        this.output = mediaRepository;

        this.pending  = new ArrayList<>();
    }

    /**
     * Only stores the given views in field order; none of the methods here casts a field to a view
     * type.
     */
    public MediaItemManager(@NonNull RelativeLayout layoutWrapper,
                    @NonNull AppCompatImageView ivAlbum,@NonNull AppCompatImageView ivPumpkin,
                    @NonNull AppCompatTextView tvAlbum) {
        mediaSource = layoutWrapper;
        resolver = ivAlbum;
        output = ivPumpkin;
        pending = tvAlbum;
    }
    /**
     * Same storing pattern for a LinearLayout-based layout with a MarqueeTextView in pending.
     */
    public MediaItemManager(@NonNull LinearLayout layoutWrapper,
                    @NonNull AppCompatImageView ivAlbum,
                    @NonNull LinearLayout layoutPumpkin,
                    @NonNull MarqueeTextView tvAlbum) {
        mediaSource = layoutWrapper;
        resolver = ivAlbum;
        output = layoutPumpkin;
        pending = tvAlbum;
    }

    /**
     * Same storing pattern with an edit text in resolver and a Guideline in output.
     */
    public MediaItemManager(@NonNull ConstraintLayout layoutWrapper,
                    @NonNull AppCompatEditText editText,
                    @NonNull Guideline leftControllerBg,
                    @NonNull AppCompatTextView tvAlbum) {
        mediaSource = layoutWrapper;
        resolver = editText;
        output =  leftControllerBg;
        pending = tvAlbum;
    }

    /**
     * The trackers are built from the application context rather than the caller's context, so the
     * instance does not keep an Activity reachable. Field order is battery charging, battery not
     * low, network state, storage not low.
     */
    public MediaItemManager(@NonNull Context context,@NonNull androidx.work.impl.utils.taskexecutor.TaskExecutor taskExecutor) {

         Context context1 = context.getApplicationContext();
            mediaSource = new androidx.work.impl.constraints.trackers.BatteryChargingTracker(context1,taskExecutor);
             resolver = new androidx.work.impl.constraints.trackers.BatteryNotLowTracker(context1,taskExecutor);
             output = new androidx.work.impl.constraints.trackers.NetworkStateTracker(context1,taskExecutor);
             pending = new androidx.work.impl.constraints.trackers.StorageNotLowTracker(context1,taskExecutor);


    }

    /**
     * Puts the DAO in resolver and the ContentResolver in output. The copy and move methods cast
     * resolver to ContentResolver and mediaSource to MediaDao, so they don't fit this layout.
     */
    public  MediaItemManager(@NonNull Context context, @NonNull MediaDao mediaDao,@NonNull ContentResolver contentResolver, @NonNull MediaRepository repository) {
        this.mediaSource = context;
        this.resolver = mediaDao;
        this.output = contentResolver;
        this.pending = repository;


    }

    /**
     * Copies one item to an already free targetFile and registers it. Under scoped storage
     * MediaStoreWriter inserts from the source path, and the method returns without touching
     * pending or MediaDao. Otherwise the bytes are copied on disk and a MediaStore row is
     * inserted; the provider's id and bucket are then read back, the copy goes into pending, and
     * it is saved to MediaDao.
     */
    public void copyMediaItem(MediaItem mediaItem, File targetFile, File sourceFile, String targetPath) {
        try {
            // Only newItem, the result of mediaItem.copy(), is changed below; bucketName starts as
            // the target folder's name and may be replaced by the provider's value later.
            MediaItem newItem = mediaItem.copy();
            File parentFile = targetFile.getParentFile();
            newItem.bucketName = parentFile == null ? null : parentFile.getName();
            newItem.path = targetPath;
            newItem.displayName = targetFile.getName();
            newItem.recyclePath = null;
            android.content.ContentValues values = newItem.toContentValues();
            // Strips the id, the bucket columns and the title before the insert, so the new row
            // gets these from the provider rather than from the source item.
            values.remove("_id");
            values.remove("bucket_id");
            values.remove("bucket_display_name");
            values.remove("title");
// 兼容新的MediaStore处理逻辑
            if (StorageHelper.INSTANCE.isScopedStorage()) {
                android.content.ContentValues values1 = new android.content.ContentValues();
                // relativePath comes from targetFile; a null value ends the copy with nothing
                // written for either media type.
                String relativePath = MediaStoreWriter.INSTANCE.getRelativePath(targetFile, "");
                if (newItem instanceof ImageItem) {
                    values1.put("datetaken", newItem.getDateAdded());
                    values1.put("_display_name", newItem.displayName);
                    values1.put("title", newItem.title);
                    if (relativePath == null) {
                        return;
                    }
                    // The source is the original mediaItem.path, not targetFile, so no file is
                    // written at targetFile by this method on this path.
                    MediaStoreWriter.INSTANCE.insertImage((ContentResolver) resolver, mediaItem.path, relativePath, values1);
                    return;
                } else if (newItem instanceof VideoItem) {
                    values1.put("datetaken", newItem.getDateAdded());
                    values1.put("_display_name", newItem.displayName);
                    values1.put("title", newItem.title);
                    if (relativePath == null) {
                        return;
                    }
                    MediaStoreWriter.INSTANCE.insertVideo((ContentResolver) resolver, mediaItem.path, relativePath, values1);
                }
                // Items that are neither ImageItem nor VideoItem also end here without any copy.
                return;
            } else {
                // On API 30 and above Files.copy is tried first. Any IOException, including
                // FileAlreadyExistsException when the target exists, falls back to
                // FileUtils.copyFile.
                if (Build.VERSION.SDK_INT >= 30) {
                    try {
                        Files.copy(sourceFile.toPath(), targetFile.toPath());
                    } catch (IOException ex) {
                        FileUtils.copyFile(sourceFile, targetFile);
                    }
                } else {
                    FileUtils.copyFile(sourceFile, targetFile);
                }
                // Inserts the stripped values under the source item's base URI; a null URI makes
                // the method return with the copied file left on disk and nothing queued.
                android.net.Uri uri = ((ContentResolver) resolver).insert(mediaItem.getBaseUri(), values);
                if (uri != null) {
                    // parseId reads the trailing number of the returned URI, so a URI ending in
                    // /123 gives id 123; with that id, newItem.getUri() addresses the new row.
                    int itemId = (int) android.content.ContentUris.parseId(uri);
                    newItem.id = itemId;
                    android.database.Cursor c = null;
                    try {
                        Uri itemUri = newItem.getUri();
                        if (itemUri != null) {
                            c = ((ContentResolver) resolver).query(itemUri, new String[]{"bucket_id", "bucket_display_name"}, null, null, null);
                        }
                        // Only the first row is read; a null or empty cursor keeps the folder-name
                        // bucketName and the bucketId carried over from the copy.
                        if (c != null && c.moveToFirst()) {
                            int bucketId = c.getInt(c.getColumnIndex("bucket_id"));
                            String bucketDisplayName = c.getString(c.getColumnIndex("bucket_display_name"));
                            newItem.bucketId = bucketId;
                            newItem.bucketName = bucketDisplayName;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The cursor is closed in finally, so it is released whether the lookup
                        // succeeded, found no row or threw.
                        if (c != null) {
                            c.close();
                        }
                    }
                } else {
                    return;
                }
            }
            ((List) pending).add(newItem);

            // Reached only after a non-scoped copy with a successful insert; the DAO record is
            // written by media type, and other types are queued without a DAO write.
            if (newItem instanceof ImageItem) {
                ((MediaDao) mediaSource).updateImage((ImageItem) newItem);
            } else if (newItem instanceof VideoItem) {
                ((MediaDao) mediaSource).updateVideo((VideoItem) newItem);
            }


        } catch (IOException e) {
            // Only IOException from the disk copy is caught. Removing the target keeps the name
            // free, so the numbering in copyItemToAlbum does not skip it next time.
            e.printStackTrace();
            if (targetFile.exists()) {
                FileUtils.deleteFile(targetFile);
            }
        }
    }

    /**
     * Copies each selected item into mAlbumItem's folder, then passes every new item collected in
     * pending to refreshMediaList in one call.
     */
    public void copyItems(List<MediaItem> mUpdatedMediaItems, AlbumItem mAlbumItem, SyncCallback checkCallback) {
        if (!mUpdatedMediaItems.isEmpty()) {
            // MediaStoreObserver.enabled becomes false under scoped storage and true otherwise;
            // this method does not set it back.
            MediaStoreObserver.enabled = !StorageHelper.INSTANCE.isScopedStorage();
            if (StorageHelper.INSTANCE.isScopedStorage()) {
                // Permission is requested for the whole list before the first copy starts.
                MediaUtilsKt.requestMediaPermission(mUpdatedMediaItems);
            }
            int countProgress = mUpdatedMediaItems.size();
            if (checkCallback != null) {

                // onProgress receives the total up front, e.g. 5 for five items; after each item
                // onError receives the zero-based index, 0 to 4.
                checkCallback.onProgress(countProgress);
            }
            ((List) pending).clear();
            // The inner catch stops the loop on an ordinary Exception, skipping the remaining
            // items and the refresh. Any other Throwable reaches the outer catch, which reports
            // completion and rethrows. On every path onComplete runs exactly once.
            try {
                try {
                    for (int i = 0; i < countProgress; i++) {
                        MediaItem mediaItem = mUpdatedMediaItems.get(i);
                        copyItemToAlbum(mediaItem, mAlbumItem);
                        if (checkCallback != null) {
                            checkCallback.onError(i);
                        }
                    }
                    // Skipped when nothing was queued; under scoped storage copyMediaItem never
                    // adds to pending, so this is also skipped then.
                    if (((List) pending).size() > 0) {
                        ((MediaRepository) output).refreshMediaList((List) pending);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Throwable th) {
                if (checkCallback != null) {
                    checkCallback.onComplete();
                }
                throw th;
            }
            if (checkCallback != null) {
                checkCallback.onComplete();
            }
        }
    }

    /**
     * Items without a path are skipped. The first candidate is the album path plus the display
     * name. If that is taken, numbered names are tried from 1 upward, each built from the original
     * name, so IMG.jpg becomes IMG(1).jpg, then IMG(2).jpg, never IMG(1)(1).jpg.
     */
    public void copyItemToAlbum(MediaItem mediaItem, AlbumItem mAlbumItem) {
        String path = mediaItem.path;
        if (path == null) {
            return;
        }
        File sourceFile = new File(path);
        String targetPath = "" + mAlbumItem.getPath() + File.separator + mediaItem.displayName;
        File targetFile = new File(targetPath);
        // Only the file system is checked; the loop ends at the first numbered name with no
        // existing file.
        if (targetFile.exists()) {
            String name = mediaItem.displayName;
            int seed = 1;
            do {
                targetPath = "" + mAlbumItem.getPath() + File.separator + FileNameUtils.getBaseName(name) + '(' + seed + ')' + '.' + FileNameUtils.getExtension(name);
                targetFile = new File(targetPath);
                seed++;
            } while (targetFile.exists());
        }
        copyMediaItem(mediaItem, targetFile, sourceFile, targetPath);
    }

    /**
     * 批量将媒体项复制到指定的相册名称中。
     * 每个步骤后通过回调通知进度，完成后触发完成回调。
     * 如果指定路径下的文件已存在，则通过在文件名后添加序号来避免冲突。
     * 最后，将所有成功复制的媒体项写入数据源。
     *
     * @param mUpdatedMediaItems 用户选择的源媒体项列表，这些项将被复制到新相册中
     * @param mAlbumName 目标相册名称
     * @param checkCallback 复制操作的回调接口，用于接收状态更新
     */

    public void copyItemsToAlbumName(List<MediaItem> mUpdatedMediaItems, String mAlbumName, SyncCallback checkCallback) {
        // This follows the same flow as copyItems, with the target folder built from
        // StorageHelper.INSTANCE.getPicturesDir() and the album name.
        if (!mUpdatedMediaItems.isEmpty()) {

            // Under scoped storage the observer flag is false and media permission is requested
            // for all items before copying.
            MediaStoreObserver.enabled = !StorageHelper.INSTANCE.isScopedStorage();
            if (StorageHelper.INSTANCE.isScopedStorage()) {
                MediaUtilsKt.requestMediaPermission(mUpdatedMediaItems);
            }
            // The total goes to onProgress before the loop; each finished item then reports its
            // index through onError.
            int countProgress = mUpdatedMediaItems.size();
            if (checkCallback != null) {
                checkCallback.onProgress(countProgress);
            }
            ((List) pending).clear();
            // onComplete runs once whether the loop ends normally, an Exception is swallowed by
            // the inner catch, or another Throwable is rethrown.
            try {
                try {
                    for (int i = 0; i < countProgress; i++) {
                        MediaItem mediaItem = mUpdatedMediaItems.get(i);
                        copyItemToAlbumName(mediaItem, mAlbumName);
                        if (checkCallback != null) {
                            checkCallback.onError(i);
                        }
                    }
                    // Under scoped storage copyMediaItem returns before adding to pending, so the
                    // refresh only runs for non-scoped copies.
                    if (((List) pending).size() > 0) {
                        ((MediaRepository) output).refreshMediaList((List) pending);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Throwable th) {
                if (checkCallback != null) {
                    checkCallback.onComplete();
                }
                throw th;
            }
            if (checkCallback != null) {
                checkCallback.onComplete();
            }
        }

    }

    /**
     * 将媒体项复制到指定相册名称的 Pictures 目录下。
     * 根据媒体项的路径和文件名构造目标路径，并检查文件是否存在以决定是否重命名。
     *
     * @param mediaItem 媒体项对象，包含要复制的文件信息。
     * @param mAlbumName 相册名称，用于在 Pictures 目录下创建或查找相应文件夹。
     */

    public void copyItemToAlbumName(MediaItem mediaItem, String mAlbumName) {
        // A null path ends the call before any target is computed.
        String path = mediaItem.path;
        if (path == null) {
            return;
        }

        File sourceFile = new File(path);
        // Targets go to StorageHelper.INSTANCE.getPicturesDir(), then the album name, then the display name.
        String targetPath = StorageHelper.INSTANCE.getPicturesDir() + File.separator + mAlbumName
                + File.separator + mediaItem.displayName;

        File targetFile = new File(targetPath);
        // Collision example: if the album folder already holds a.png, then a(1).png is tried, then
        // a(2).png, until no file exists under the name.
        if (targetFile.exists()) {
            String name = mediaItem.displayName;
            int seed = 1;
            do {
                targetPath = StorageHelper.INSTANCE.getPicturesDir() + File.separator + mAlbumName
                        + File.separator + FileNameUtils.getBaseName(name) + '(' + seed + ')' + '.' + FileNameUtils.getExtension(name);
                targetFile = new File(targetPath);
                seed++;
            } while (targetFile.exists());
        }
        copyMediaItem(mediaItem, targetFile, sourceFile, targetPath);
    }

    /**
     * Moves one item to targetFile and records the result: the new item goes to output and the
     * replaced original goes to pending. Featured items are swapped for their plain DAO record,
     * and plain items look up a featured record, so a featured entry can be kept for the moved
     * item. Under scoped storage, unless restore is true, the bytes are streamed into a new
     * MediaStore row. Otherwise the file is copied on disk, a row is inserted or the old one
     * updated, and after a successful insert the source file is deleted.
     */
    public void moveItem(File targetFile, MediaItem mediaItem, String targetPath, boolean restore) throws FileNotFoundException {

        MediaItem originalItem = mediaItem;

        String path = mediaItem.path;
        // Without a path the call is a no-op.
        if (path == null) {
            return;
        }
        File sourceFile = new File(path);
        // A null targetFile also makes the call a no-op, since everything below is inside this
        // check.
        if (targetFile != null) {
            MediaItem featuredOrigin;
            // Featured types are tested first, so a featured item always takes its own branch
            // before the plain type checks.
            if (mediaItem instanceof FeaturedImageItem) {
                featuredOrigin = originalItem;
                // getImage may return null, in which case nothing is moved or recorded.
                originalItem = ((MediaDao) mediaSource).getImage(mediaItem.id);
            } else if (mediaItem instanceof FeaturedVideoItem) {
                featuredOrigin = originalItem;
                originalItem = ((MediaDao) mediaSource).getVideo(mediaItem.id);
            } else if (mediaItem instanceof ImageItem) {
                // featuredOrigin can be null when the item has no featured record; the featured
                // steps below are then skipped.
                featuredOrigin = ((MediaDao) mediaSource).getFeaturedImage(mediaItem.id);
            } else if (mediaItem instanceof VideoItem) {
                featuredOrigin = ((MediaDao) mediaSource).getFeaturedVideo(mediaItem.id);
            } else {
                // Items of any other type have no featured record, and originalItem stays the
                // passed item.
                featuredOrigin = null;
            }
            if (originalItem != null) {
                // newItem is built from originalItem, so for a featured input it carries the plain
                // DAO record's fields.
                MediaItem newItem = originalItem.copy();
                File parentFile = targetFile.getParentFile();
                newItem.bucketName = parentFile == null ? null : parentFile.getName();
                newItem.displayName = targetFile.getName();
                newItem.path = targetPath;
                android.content.ContentValues values = newItem.toContentValues();
                // Only the id and bucket id are stripped here; unlike the copy path, title stays
                // in the values.
                values.remove("_id");
                values.remove("bucket_id");
// 兼容新的MediaStore处理逻辑
                if (StorageHelper.INSTANCE.isScopedStorage() && !restore) {
                    android.content.ContentValues values1 = new android.content.ContentValues();
                    // With a null relativePath neither media branch does anything, and the method
                    // ends with no list changes.
                    String relativePath = MediaStoreWriter.INSTANCE.getRelativePath(targetFile, "");
                    if (newItem instanceof ImageItem) {
                        values1.put("datetaken", newItem.getDateAdded());
                        values1.put("_display_name", newItem.displayName);
                        values1.put("title", newItem.title);
                        if (relativePath != null) {
                            // The new row is created with relative_path, so MediaStore decides the
                            // file location from the target folder.
                            values1.put("relative_path", relativePath);
                            android.net.Uri insertUri = ((ContentResolver) resolver).insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values1);
                            if (insertUri != null) {
                                // The source content is opened through newItem.getItemUri() and
                                // streamed into insertUri.
                                InputStream inStream = ((ContentResolver) resolver).openInputStream(newItem.getItemUri());
                                // 无论成功与否都关闭输入流
                                try {
                                    // When copyStream returns false, no DAO write, deletion or
                                    // list change follows.
                                    if (MediaStoreWriter.INSTANCE.copyStream((ContentResolver) resolver, insertUri, inStream)) {
                                        Cursor cursor = ((ContentResolver) resolver).query(insertUri, ImageItem.PROJECTION, null, null, null);
                                        if (cursor != null && cursor.moveToFirst()) {
                                            // fromCursor builds the item from the inserted row as
                                            // the provider reports it, so its id, path and bucket
                                            // come from MediaStore rather than from newItem.
                                            ImageItem newImageItem = ImageItem.CREATOR.fromCursor(cursor, false);
                                            if (newImageItem != null) {
                                                ((MediaDao) mediaSource).hideImage((ImageItem) originalItem);
                                                // Favorite, label and recycle fields are carried
                                                // from newItem onto the item built from the cursor
                                                // before it is saved.
                                                newImageItem.favorite = newItem.favorite;
                                                newImageItem.favoriteTime = newItem.favoriteTime;
                                                newImageItem.label = newItem.label;
                                                newImageItem.labelTime = newItem.labelTime;
                                                newImageItem.recycled = newItem.recycled;
                                                newImageItem.recycledTime = newItem.recycledTime;
                                                newImageItem.recyclePath = newItem.recyclePath;
                                                ((MediaDao) mediaSource).updateImage(newImageItem);
                                                ((ContentResolver) resolver).delete(originalItem.getItemUri(), null);
                                                ((List) output).add(newImageItem);
                                                ((List) pending).add(originalItem);
                                                // The old featured record is inserted again as it
                                                // was. A second record for the new item, with the
                                                // same tag, is saved only when that tag equals the
                                                // new item's yearLabel(); when they differ, only the
                                                // re-inserted old record exists.
                                                if (featuredOrigin != null && featuredOrigin instanceof FeaturedImageItem) {
                                                    ((MediaDao) mediaSource).insertFeaturedImage((FeaturedImageItem) featuredOrigin);
                                                    String featureKey = ((FeaturedImageItem) featuredOrigin).getImageFeatureTag();
                                                    if (Objects.equals(featureKey, newImageItem.yearLabel())) {
                                                        FeaturedImageItem featured = new FeaturedImageItem(newImageItem);
                                                        featured.setImageFeatureTag(featureKey);
                                                        ((MediaDao) mediaSource).saveFeaturedImage(featured);
                                                    }
                                                }
                                            }
                                        }
                                        // The cursor exists only when copyStream succeeded, so it
                                        // is closed inside that branch.
                                        if (cursor != null) {
                                            cursor.close();
                                        }
                                    }
                                } catch (Throwable e) {
                                    // Rethrows the caught throwable unchanged; the finally step
                                    // receives the stream and the throwable before it propagates.
                                    try {
                                        throw e;
                                    } finally {
                                        dr1.b(inStream, e);
                                    }
                                }
                                // Reached only when no throwable occurred; the same step then runs
                                // with null in place of one.
                                dr1.b(inStream, null);
                            }
                        }
                    } else if (newItem instanceof VideoItem) {
                        // Same steps as the image branch, using the video content URI,
                        // VideoItem.PROJECTION_ARRAY and the video DAO calls.
                        values1.put("datetaken", newItem.getDateAdded());
                        values1.put("_display_name", newItem.displayName);
                        values1.put("title", newItem.title);
                        if (relativePath != null) {
                            values1.put("relative_path", relativePath);
                            android.net.Uri insertUri = ((ContentResolver) resolver).insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values1);
                            if (insertUri != null) {
                                InputStream inStream = ((ContentResolver) resolver).openInputStream(newItem.getItemUri());
                                // 无论成功与否都关闭输入流
                                try {
                                    if (MediaStoreWriter.INSTANCE.copyStream((ContentResolver) resolver, insertUri, inStream)) {
                                        Cursor cursor = ((ContentResolver) resolver).query(insertUri, VideoItem.PROJECTION_ARRAY, null, null, null);
                                        // moveToNext on a freshly returned cursor moves to its
                                        // first row, as moveToFirst would.
                                        if (cursor != null && cursor.moveToNext()) {
                                            VideoItem newVideoItem = VideoItem.CREATOR.fromCursor(cursor, false);
                                            if (newVideoItem != null) {
                                                newVideoItem.favorite = newItem.favorite;
                                                newVideoItem.favoriteTime = newItem.favoriteTime;
                                                newVideoItem.label = newItem.label;
                                                newVideoItem.labelTime = newItem.labelTime;
                                                newVideoItem.recycled = newItem.recycled;
                                                newVideoItem.recycledTime = newItem.recycledTime;
                                                newVideoItem.recyclePath = newItem.recyclePath;
                                                ((MediaDao) mediaSource).hideVideo((VideoItem) originalItem);
                                                ((MediaDao) mediaSource).updateVideo(newVideoItem);
                                                ((ContentResolver) resolver).delete(originalItem.getItemUri(), null);
                                                ((List) output).add(newVideoItem);
                                                ((List) pending).add(originalItem);
                                                // Mirrors the image case: the old featured video is
                                                // re-inserted, and a new one is written through
                                                // updateFeaturedVideo only when the tag equals the
                                                // new item's yearLabel().
                                                if (featuredOrigin != null && featuredOrigin instanceof FeaturedVideoItem) {
                                                    ((MediaDao) mediaSource).insertFeaturedVideo((FeaturedVideoItem) featuredOrigin);
                                                    String featureKey = ((FeaturedVideoItem) featuredOrigin).getVideoFeatureTag();
                                                    if (Objects.equals(featureKey, newVideoItem.yearLabel())) {
                                                        FeaturedVideoItem featured = new FeaturedVideoItem(newVideoItem);
                                                        featured.setVideoFeatureTag(featureKey);
                                                        ((MediaDao) mediaSource).updateFeaturedVideo(featured);
                                                    }
                                                }
                                            }
                                        }
                                        if (cursor != null) {
                                            cursor.close();
                                        }
                                    }
                                } catch (Throwable e) {
                                    try {
                                        throw e;
                                    } finally {
                                        dr1.b(inStream, e);
                                    }
                                }
                                dr1.b(inStream, null);
                            }
                        }
                    }
                } else {
                    // Taken when storage isn't scoped or restore is true: the file is copied on
                    // disk first, then registered.
                    try {
                        // Files.copy on API 30 and above, with FileUtils.copyFile as the fallback
                        // on any IOException, such as an existing target.
                        if (Build.VERSION.SDK_INT >= 30) {
                            try {
                                Files.copy(sourceFile.toPath(), targetFile.toPath());
                            } catch (IOException ex) {
                                FileUtils.copyFile(sourceFile, targetFile);
                            }
                        } else {
                            FileUtils.copyFile(sourceFile, targetFile);
                        }
                        // Inserts a new row for the copied file; when insert returns null, the
                        // else branch rewrites the row at newItem.getUri() instead.
                        android.net.Uri uri = ((ContentResolver) resolver).insert(newItem.getBaseUri(), values);
                        if (uri != null) {
                            // The new id replaces newItem's id, so the bucket query and the DAO
                            // writes below refer to the inserted row.
                            int lastId = (int) android.content.ContentUris.parseId(uri);
                            newItem.id = lastId;
                            android.database.Cursor c = ((ContentResolver) resolver).query(newItem.getUri(), new String[]{"bucket_id"}, null, null, null);
                            try {
                                if (c != null && c.moveToFirst()) {
                                    newItem.bucketId = c.getInt(c.getColumnIndex("bucket_id"));
                                }
                            } finally {
                                if (c != null) {
                                    c.close();
                                }
                            }
// 刷新数据
                            if (lastId != originalItem.id) {
                                // A different id from the provider means a separate row: the
                                // original is hidden and the new item saved.
                                if (originalItem instanceof ImageItem) {
                                    ((MediaDao) mediaSource).hideImage((ImageItem) originalItem);
                                    ((MediaDao) mediaSource).updateImage((ImageItem) newItem);
                                } else if (originalItem instanceof VideoItem) {
                                    ((MediaDao) mediaSource).hideVideo((VideoItem) originalItem);
                                    ((MediaDao) mediaSource).updateVideo((VideoItem) newItem);
                                }
                            } else {
                                // The id came back equal to the original's, so newItem and
                                // originalItem share it; the DAO record is deleted through newItem
                                // rather than hidden.
                                if (originalItem instanceof ImageItem) {
                                    ((MediaDao) mediaSource).deleteImage((ImageItem) newItem);
                                } else if (originalItem instanceof VideoItem) {
                                    ((MediaDao) mediaSource).deleteVideo((VideoItem) newItem);
                                }
                            }
                            ((List) output).add(newItem);
                            ((List) pending).add(originalItem);
                            ((ContentResolver) resolver).delete(originalItem.getUri(), null, null);
                            // The source file is removed only after the new row exists and the
                            // original row has been deleted from MediaStore.
                            if (sourceFile.exists()) {
                                FileUtils.deleteFile(sourceFile);
                            }
                        } else {
                            // No new row: the row at newItem.getUri() gets the new path and name
                            // values, the DAO record is deleted, and the source file is not
                            // removed on this path.
                            try {
                                ((ContentResolver) resolver).update(newItem.getUri(), values, null, null);
                                android.database.Cursor c = ((ContentResolver) resolver).query(newItem.getUri(), new String[]{"bucket_id"}, null, null, null);
                                try {
                                    if (c != null && c.moveToFirst()) {
                                        newItem.bucketId = c.getInt(c.getColumnIndex("bucket_id"));
                                    }
                                } finally {
                                    if (c != null) {
                                        c.close();
                                    }
                                }
                                if (originalItem instanceof ImageItem) {
                                    ((MediaDao) mediaSource).deleteImage((ImageItem) newItem);
                                } else if (originalItem instanceof VideoItem) {
                                    ((MediaDao) mediaSource).deleteVideo((VideoItem) newItem);
                                }
                                ((List) output).add(newItem);
                                ((List) pending).add(originalItem);
                            } catch (SQLiteConstraintException e) {
                                // A constraint clash is logged; the item is then not added to
                                // either list, but the featured handling below still runs.
                                e.printStackTrace();
                            }
                        }
                        // Without a featured record the move ends here.
                        if (featuredOrigin == null) {
                            return;
                        }
                        // The old featured record is re-inserted, and a new one for newItem is
                        // saved with the same tag; on this path there is no yearLabel comparison.
                        if (featuredOrigin instanceof FeaturedImageItem) {
                            String featureKey = ((FeaturedImageItem) featuredOrigin).getImageFeatureTag();
                            FeaturedImageItem featuredNew = new FeaturedImageItem((ImageItem) newItem);
                            featuredNew.setImageFeatureTag(featureKey);
                            ((MediaDao) mediaSource).insertFeaturedImage((FeaturedImageItem) featuredOrigin);
                            ((MediaDao) mediaSource).saveFeaturedImage(featuredNew);
                        } else if (featuredOrigin instanceof FeaturedVideoItem) {
                            String featureKey = ((FeaturedVideoItem) featuredOrigin).getVideoFeatureTag();
                            FeaturedVideoItem featuredNew = new FeaturedVideoItem((VideoItem) newItem);
                            featuredNew.setVideoFeatureTag(featureKey);
                            ((MediaDao) mediaSource).insertFeaturedVideo((FeaturedVideoItem) featuredOrigin);
                            ((MediaDao) mediaSource).updateFeaturedVideo(featuredNew);
                        }
                    } catch (IOException e) {
                        // An IOException can only come from the disk copy, before any row or DAO
                        // change; the partial target is removed.
                        e.printStackTrace();
                        if (targetFile.exists()) {
                            FileUtils.deleteFile(targetFile);
                        }
                    }
                }
            }
        }
    }
    /**
     * Clears output and pending first, so even an empty input returns two empty lists. The result
     * holds pending at index 0 (originals) and output at index 1 (new items). These are the
     * instance's own lists, so the next batch on this instance clears a result still held by a
     * caller.
     */
    public List<List<MediaItem>> moveItems(List<MediaItem> mUpdatedMediaItems, AlbumItem mAlbumItem, SyncCallback checkCallback) {
        ((List) output).clear();
        ((List) pending).clear();
        if (!mUpdatedMediaItems.isEmpty()) {
            // Under scoped storage the observer flag is false and permission is requested for all
            // items before the first move.
            MediaStoreObserver.enabled = !StorageHelper.INSTANCE.isScopedStorage();
            if (StorageHelper.INSTANCE.isScopedStorage()) {
                MediaUtilsKt.requestMediaPermission(mUpdatedMediaItems);
            }
            int countProgress = mUpdatedMediaItems.size();
            if (checkCallback != null) {
                checkCallback.onProgress(countProgress);
            }

            try {
                try {
                    // After each item its index goes to onError. An Exception ends the loop; items
                    // moved before it stay recorded in both lists.
                    for (int i = 0; i < countProgress; i++) {
                        MediaItem mediaItem = mUpdatedMediaItems.get(i);
                        moveToAlbum(mediaItem, mAlbumItem);
                        if (checkCallback != null) {
                            checkCallback.onError(i);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Throwable th) {
                // Reports completion for a non-Exception Throwable before rethrowing it, so
                // onComplete runs once on every path.
                if (checkCallback != null) {
                    checkCallback.onComplete();
                }
                throw th;
            }
            if (checkCallback != null) {
                checkCallback.onComplete();
            }
        }
        return (List) kotlin.collections.CollectionsKt.listOf(new List[]{(List) pending, (List) output});
    }


    /**
     * An item whose bucketId equals the album's getAlbumType() value is not moved. It goes
     * unchanged into both lists, so callers see it as both the old and the new item.
     */
    public void moveToAlbum(MediaItem mediaItem, AlbumItem mAlbumItem) throws FileNotFoundException {
// 已经在目标相册中则不移动
        if (mAlbumItem.getAlbumType() == mediaItem.bucketId) {
            ((List) output).add(mediaItem);
            ((List) pending).add(mediaItem);

            return;
        }
        // The target path is built from the album path and display name, with numbered fallbacks
        // when taken.
        String targetPath = "" + mAlbumItem.getPath() + File.separator + mediaItem.displayName;
        File targetFile = new File(targetPath);
        if (targetFile.exists()) {
// 创建新的文件名 名称根据原文件重复编号 如（文件名）（i）.后缀名
            String name = mediaItem.displayName;
            int seed = 1;
            // Each candidate is built from the original name, so photo.mp4 is followed by
            // photo(1).mp4, then photo(2).mp4.
            do {
                targetPath = "" + mAlbumItem.getPath() + File.separator + FileNameUtils.getBaseName(name) + '(' + seed + ')' + '.' + FileNameUtils.getExtension(name);
                targetFile = new File(targetPath);
                seed++;
            } while (targetFile.exists());
        }
        // restore is false, so under scoped storage moveItem takes the streaming path.
        moveItem(targetFile, mediaItem, targetPath, false);
    }

    /**
     * Same flow as moveItems, with the Pictures directory plus mAlbumName as the target folder.
     * The result again holds pending at index 0 and output at index 1.
     */
    public List<List<MediaItem>> moveItemsToAlbumName(List<MediaItem> mUpdatedMediaItems, String mAlbumName, SyncCallback checkCallback) {
        ((List) output).clear();
        ((List) pending).clear();
        // An empty input skips the callbacks entirely and returns the two just-cleared lists.
        if (!mUpdatedMediaItems.isEmpty()) {
            MediaStoreObserver.enabled = !StorageHelper.INSTANCE.isScopedStorage();
            if (StorageHelper.INSTANCE.isScopedStorage()) {
                MediaUtilsKt.requestMediaPermission(mUpdatedMediaItems);
            }
            int countProgress = mUpdatedMediaItems.size();
            if (checkCallback != null) {
                checkCallback.onProgress(countProgress);
            }
            try {
                try {
                    // An Exception from any move ends the loop; later items are not moved, and
                    // onComplete still runs.
                    for (int i = 0; i < countProgress; i++) {
                        MediaItem mediaItem = mUpdatedMediaItems.get(i);
                        moveItemToAlbumName(mediaItem, mAlbumName);
                        if (checkCallback != null) {
                            checkCallback.onError(i);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Throwable th) {
                if (checkCallback != null) {
                    checkCallback.onComplete();
                }
                throw th;
            }
            if (checkCallback != null) {
                checkCallback.onComplete();
            }
        }
        return (List) kotlin.collections.CollectionsKt.listOf(new List[]{(List) pending, (List) output});
    }

    /**
     * There is no null-path check here; moveItem does it. A taken name gets a number, e.g. an
     * existing Trip/a.jpg in the Pictures directory leads to Trip/a(1).jpg.
     */
    public void moveItemToAlbumName(MediaItem mediaItem, String mAlbumName) throws FileNotFoundException {
        String targetPath = StorageHelper.INSTANCE.getPicturesDir() + File.separator + mAlbumName
                + File.separator + mediaItem.displayName;
        File targetFile = new File(targetPath);
        if (targetFile.exists()) {
// 创建新的文件名 名称根据原文件重复编号 如（文件名）（i）.后缀名
            String name = mediaItem.displayName;
            int seed = 1;
            do {
                targetPath = StorageHelper.INSTANCE.getPicturesDir() + File.separator + mAlbumName
                        + File.separator + FileNameUtils.getBaseName(name) + '(' + seed + ')' + '.' + FileNameUtils.getExtension(name);
                targetFile = new File(targetPath);
                seed++;
            } while (targetFile.exists());
        }
        // restore is false, so the scoped-storage path applies when storage is scoped.
        moveItem(targetFile, mediaItem, targetPath, false);
    }

    /**
     * 清空列表并将其归还到对象池中。
     *
     * @param mediaItems 待归还的列表
     */
    public void reloadInto(ArrayList mediaItems) {
        // Cleared before release, so a list taken again through loadItems starts empty.
        // SimplePool.release returns false and does not keep the list when the pool is full. It
        // throws IllegalStateException if the same list is already pooled.
        mediaItems.clear();
        ((androidx.core.util.Pools.SimplePool) mediaSource).release(mediaItems);

    }

    // 从对象池取一个列表，池为空时新建
    public ArrayList loadItems() {
        // acquire returns null when the pool holds nothing; the caller then owns a new list and
        // may hand it back through reloadInto.
        ArrayList result = (ArrayList) ((androidx.core.util.Pools.SimplePool) mediaSource).acquire();
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }

    // 节点不存在时加入图中
    public void ensureNode(Object key) {
        // A new node is stored with null edges, which sortNode treats as a node with no
        // dependencies; an existing node's edge list is left as it is.
        int idx = ((androidx.collection.SimpleArrayMap) resolver).indexOfKey(key);
        boolean exists = idx >= 0;
        if (!exists) {
            ((androidx.collection.SimpleArrayMap) resolver).put(key, null);
        }
    }

    // 深度优先遍历：先加入依赖节点，再加入当前节点；发现环时抛出异常
    public void sortNode(Object node, ArrayList result, HashSet tmpMarked) {
        // A node already in result is finished; this also stops repeat visits when several nodes
        // share a dependency.
        if (result.contains(node)) {
            return;
        }
        // tmpMarked holds the nodes on the current depth-first path. If A depends on B and B on A,
        // visiting A marks A, visiting B marks B, and B's edge back to A finds A marked and
        // throws.
        if (tmpMarked.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        tmpMarked.add(node);
        // getOrDefault yields null for a node that was never added, which is handled like a node
        // without edges.
        ArrayList edges = (ArrayList) ((androidx.collection.SimpleArrayMap) resolver).getOrDefault(node, null);
        if (edges != null) {
            int size = edges.size();
            for (int i = 0; i < size; i++) {
                sortNode(edges.get(i), result, tmpMarked);
            }
        }
        // The node is unmarked once its dependencies are done and then appended, so for A
        // depending on B and B on C, the result order is C, B, A.
        tmpMarked.remove(node);
        result.add(node);
    }

    // 记录新点，并以相邻两点的中点作为曲线端点
    public void stepBounds(Vector3 latest) {
        // The order of the shifts matters. The old end point becomes the new start, and the old
        // latest sample becomes the control point, before those fields are overwritten. With
        // output (10,0) and resolver (5,0), adding (10,10) gives start (5,0), control (10,0), end
        // (10,5) and output (10,10).
        float x = latest.x, y = latest.y, width = latest.width;
        ((Vector3)pending).set((Vector3)resolver);
        ((Vector3)mediaSource).set((Vector3)output);
        ((Vector3)resolver).set(average(((Vector3)output).x, x), average(((Vector3)output).y, y), average(((Vector3)output).width, width));
        ((Vector3)output).set(x, y, width);
    }

    public float average(float a, float b) {
        // The sum is divided in double and narrowed back, e.g. average(3, 4) is 3.5.
        return (float)((a + b) / 2.0);
    }

    /**
     * Samples the current segment: t = 0 gives the start point (pending) and t = 1 the end point
     * (resolver). With start (5,0), control (10,0) and end (10,5), t = 0.5 gives (8.75, 1.25).
     */
    public Vector3 sampleVector(double t) {
        float x = (float)xAt(t);
        float y = (float)yAt(t);
        float z = (float)widthAt(t);
        Vector3 result = new Vector3();
        result.set((float)x, (float)y, (float)z);
        return result;
    }

    public double widthAt(double t) {
        // Width runs linearly from start to end and ignores the control point's width, e.g. widths
        // 2 and 4 at t = 0.25 give 2.5.
        return lerp(((Vector3)pending).width, ((Vector3)resolver).width, t);
    }

    public double xAt(double t) {
        // x and y use the start, control and end points in that order as the curve's three
        // coefficients.
        return quadraticBezier(((Vector3)pending).x, ((Vector3)mediaSource).x, ((Vector3)resolver).x, t);
    }

    public double yAt(double t) {
        return quadraticBezier(((Vector3)pending).y, ((Vector3)mediaSource).y, ((Vector3)resolver).y, t);
    }

    // Quad bezier equation at time t.
    public double quadraticBezier(double a, double b, double c, double t) {
        // Expanded form of (1-t)²a + 2t(1-t)b + t²c. For a = 5, b = 10, c = 10 and t = 0.5: 5 from
        // the first term, -1.25 from the second, plus 5, giving 8.75.
        return (b - a) * 2.0 * t + (c - b * 2.0 + a) * t * t + a;
    }

    public double lerp(double a, double b, double t) {
        // t outside 0 to 1 extrapolates, e.g. lerp(2, 4, 1.5) is 5.
        return a + t * (b - a);
    }
}
