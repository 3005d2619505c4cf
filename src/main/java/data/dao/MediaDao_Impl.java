/*
 * Implements MediaDao by building SQL from column lists instead of using per-entity adapters: each
 * table's columns are the shared base list plus that table's extras, and insertSql and updateSql
 * build their statements from that list. bind writes an item's fields into a statement by
 * position, and read copies a cursor row back into an item; both switch on the item's runtime
 * class for the extra fields. The private query, count, insert, update, delete and execute helpers
 * each check for a suspending transaction first, and each write runs in one transaction. The
 * public methods only pick the table, the SQL and an item factory.
 */
package data.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem;
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;

import app.util3.MediaStoreWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room's implementation of MediaDao, written by hand in the shape Room generates: every write
 * runs in one transaction, queries map each row through the column names.
 */
public final class MediaDao_Impl implements MediaDao {
    /** Columns every media table has, in binding order. */
    public static final String[] BASE_COLUMNS = {
            "_id", "datetaken", "date_added", "date_modified", "title", "_display_name", "mime_type",
            "width", "height", "_size", "_data", "bucket_id", "bucket_display_name", "latitude",
            "longitude", "favorite", "private", "privatePath", "recycled", "recycledDate",
            "recycleBinPath", "address", "admin", "locality", "thoroughfare", "countryName",
            "clickTimes", "label"};

    /**
     * Extras per table, appended after BASE_COLUMNS; their order must match the extra positions
     * that bind fills.
     */
    static final String[] IMAGE_EXTRA = {"orientation"};
    static final String[] VIDEO_EXTRA = {"duration", "resolution"};
    static final String[] FEATURED_IMAGE_EXTRA = {"orientation", "featuredYear"};
    static final String[] FEATURED_VIDEO_EXTRA = {"duration", "resolution", "featuredYear"};

    private final RoomDatabase db;

    public MediaDao_Impl(RoomDatabase db) {
        this.db = db;
    }

    /**
     * Base columns first, then the extras, e.g. ImageItem gets 28 + 1 = 29 columns.
     */
    static String[] columns(String[] extra) {
        String[] all = new String[BASE_COLUMNS.length + extra.length];
        System.arraycopy(BASE_COLUMNS, 0, all, 0, BASE_COLUMNS.length);
        System.arraycopy(extra, 0, all, BASE_COLUMNS.length, extra.length);
        return all;
    }

    /**
     * Any table name other than the first three gets the featured-video extras.
     */
    private static String[] extraOf(String table) {
        switch (table) {
            case "ImageItem":
                return IMAGE_EXTRA;
            case "VideoItem":
                return VIDEO_EXTRA;
            case "FeaturedImageItem":
                return FEATURED_IMAGE_EXTRA;
            default:
                return FEATURED_VIDEO_EXTRA;
        }
    }

    /**
     * Builds INSERT OR REPLACE over every column, e.g. 29 names and 29 placeholders for ImageItem;
     * a row with an existing _id is replaced as a whole.
     */
    private static String insertSql(String table) {
        String[] cols = columns(extraOf(table));
        StringBuilder sb = new StringBuilder("INSERT OR REPLACE INTO `").append(table).append("` (");
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < cols.length; i++) {
            if (i > 0) {
                sb.append(',');
                values.append(',');
            }
            sb.append('`').append(cols[i]).append('`');
            // An id of 0 lets SQLite pick the row id, as for Room's autoGenerate keys.
            values.append(i == 0 ? "nullif(?, 0)" : "?");
        }
        return sb.append(") VALUES (").append(values).append(')').toString();
    }

    /**
     * Sets every column, _id included, and ends with one more placeholder for the WHERE id, which
     * the caller binds after bind.
     */
    private static String updateSql(String table) {
        String[] cols = columns(extraOf(table));
        // OR ABORT: a constraint failure throws, the caller's transaction is then not marked
        // successful, and the whole batch is rolled back.
        StringBuilder sb = new StringBuilder("UPDATE OR ABORT `").append(table).append("` SET ");
        for (int i = 0; i < cols.length; i++) {
            if (i > 0) sb.append(',');
            sb.append('`').append(cols[i]).append("` = ?");
        }
        return sb.append(" WHERE `_id` = ?").toString();
    }

    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /** Binds the item's columns in the order of columns(extra); returns the next index. */
    private static int bind(SupportSQLiteStatement stmt, MediaItem item) {
        // Positions 1 to 28 are the base columns; the extras start at 29.
        stmt.bindLong(1, item.id);
        stmt.bindLong(2, item.getDateAdded());
        stmt.bindLong(3, item.getDateModified());
        stmt.bindLong(4, item.getDateTaken());
        bindString(stmt, 5, item.title);
        bindString(stmt, 6, item.displayName);
        bindString(stmt, 7, item.mimeType);
        stmt.bindLong(8, item.width);
        stmt.bindLong(9, item.height);
        stmt.bindLong(10, item.size);
        bindString(stmt, 11, item.path);
        stmt.bindLong(12, item.bucketId);
        bindString(stmt, 13, item.bucketName);
        stmt.bindDouble(14, item.latitude);
        stmt.bindDouble(15, item.longitude);
        // Booleans are stored as 1 or 0; read turns any non-zero value back into true.
        stmt.bindLong(16, item.favorite ? 1 : 0);
        stmt.bindLong(17, item.isPrivate ? 1 : 0);
        bindString(stmt, 18, item.privatePath);
        stmt.bindLong(19, item.recycled ? 1 : 0);
        stmt.bindLong(20, item.recycledTime);
        bindString(stmt, 21, item.recyclePath);
        bindString(stmt, 22, item.addressLine);
        bindString(stmt, 23, item.adminArea);
        bindString(stmt, 24, item.locality);
        bindString(stmt, 25, item.thoroughfare);
        bindString(stmt, 26, item.countryName);
        stmt.bindLong(27, item.clickTimes);
        bindString(stmt, 28, item.label);
        // E.g. an ImageItem binds orientation at 29 and returns 30; a VideoItem binds duration and
        // resolution at 29 and 30 and returns 31.
        int index = 29;
        if (item instanceof ImageItem) {
            stmt.bindLong(index++, ((ImageItem) item).orientation);
        } else if (item instanceof VideoItem) {
            stmt.bindLong(index++, ((VideoItem) item).getDuration());
            bindString(stmt, index++, ((VideoItem) item).getResolution());
        }
        // A featured item's year tag comes after its image or video extras.
        if (item instanceof FeaturedImageItem) {
            bindString(stmt, index++, ((FeaturedImageItem) item).getImageFeatureTag());
        } else if (item instanceof FeaturedVideoItem) {
            bindString(stmt, index++, ((FeaturedVideoItem) item).getVideoFeatureTag());
        }
        // The first free position, which update uses for the WHERE _id placeholder.
        return index;
    }

    /**
     * Columns are found by name, so the column order of SELECT * does not matter; a missing column
     * throws.
     */
    private static String string(Cursor c, String column) {
        int i = c.getColumnIndexOrThrow(column);
        return c.isNull(i) ? null : c.getString(i);
    }

    private static long number(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }

    /**
     * Fills every field except the id, which the factory has already set from the row's _id.
     */
    private static void read(Cursor c, MediaItem item) {
        item.setDateAdded(number(c, "datetaken"));
        item.setDateModified(number(c, "date_added"));
        item.setDateTaken(number(c, "date_modified"));
        item.title = string(c, "title");
        item.displayName = string(c, "_display_name");
        item.mimeType = string(c, "mime_type");
        // Integer columns are read as long and narrowed to int.
        item.width = (int) number(c, "width");
        item.height = (int) number(c, "height");
        item.size = (int) number(c, "_size");
        item.path = string(c, "_data");
        item.bucketId = (int) number(c, "bucket_id");
        item.bucketName = string(c, "bucket_display_name");
        item.latitude = c.getDouble(c.getColumnIndexOrThrow("latitude"));
        item.longitude = c.getDouble(c.getColumnIndexOrThrow("longitude"));
        item.favorite = number(c, "favorite") != 0;
        item.isPrivate = number(c, "private") != 0;
        item.privatePath = string(c, "privatePath");
        item.recycled = number(c, "recycled") != 0;
        item.recycledTime = number(c, "recycledDate");
        item.recyclePath = string(c, "recycleBinPath");
        item.addressLine = string(c, "address");
        item.adminArea = string(c, "admin");
        item.locality = string(c, "locality");
        item.thoroughfare = string(c, "thoroughfare");
        item.countryName = string(c, "countryName");
        item.clickTimes = (int) number(c, "clickTimes");
        item.label = string(c, "label");
        if (item instanceof ImageItem) {
            ((ImageItem) item).orientation = (int) number(c, "orientation");
        } else if (item instanceof VideoItem) {
            ((VideoItem) item).setDuration(number(c, "duration"));
            ((VideoItem) item).setResolution(string(c, "resolution"));
        }
        if (item instanceof FeaturedImageItem) {
            ((FeaturedImageItem) item).setImageFeatureTag(string(c, "featuredYear"));
        } else if (item instanceof FeaturedVideoItem) {
            ((FeaturedVideoItem) item).setVideoFeatureTag(string(c, "featuredYear"));
        }
    }

    /**
     * Makes an empty item for a row id; the four constants below are the constructors of the four
     * item classes.
     */
    private interface Factory<T extends MediaItem> {
        T create(int id);
    }

    /**
     * Runs sql with positional args and builds one item per row through the factory, filled by
     * read; the list is empty when no row matches.
     */
    private <T extends MediaItem> List<T> query(String sql, Factory<T> factory, Object... args) {
        db.assertNotSuspendingTransaction();
        List<T> result = new ArrayList<>();
        // try-with-resources closes the cursor even when reading a row throws.
        try (Cursor c = db.query(sql, args)) {
            while (c.moveToNext()) {
                T item = factory.create((int) number(c, "_id"));
                read(c, item);
                result.add(item);
            }
        }
        return result;
    }

    private <T extends MediaItem> T queryOne(String table, Factory<T> factory, int id) {
        // The id goes in as a bound argument; the result is null when no row has it.
        List<T> list = query("SELECT * FROM `" + table + "` WHERE _id = ?", factory, id);
        return list.isEmpty() ? null : list.get(0);
    }

    private int count(String sql, Object... args) {
        db.assertNotSuspendingTransaction();
        try (Cursor c = db.query(sql, args)) {
            // The first column of the first row, or 0 when the query returns no row.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    private void insert(String table, List<? extends MediaItem> items) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // One statement is compiled per call and re-bound for each item inside one
            // transaction, so a failing item also undoes the items before it.
            SupportSQLiteStatement stmt = db.compileStatement(insertSql(table));
            try {
                for (MediaItem item : items) {
                    bind(stmt, item);
                    // With nullif(?, 0), an item whose id is 0 gets a new row id from SQLite; the
                    // returned id is not written back to the item.
                    stmt.executeInsert();
                }
            } finally {
                // Runs in the inner finally, so the statement is handed to closeQuietly even when
                // an item throws, and before endTransaction.
                MediaStoreWriter.INSTANCE.closeQuietly(stmt);
            }
            // Skipped when an item throws, so endTransaction rolls the batch back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void update(String table, List<? extends MediaItem> items) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            SupportSQLiteStatement stmt = db.compileStatement(updateSql(table));
            try {
                for (MediaItem item : items) {
                    // bind returns the position after the item's columns, where the WHERE id goes,
                    // e.g. 30 for an ImageItem.
                    int next = bind(stmt, item);
                    // The same id also fills the SET _id placeholder at position 1, so the row
                    // keeps its id.
                    stmt.bindLong(next, item.id);
                    // An id with no row changes nothing and raises nothing.
                    stmt.executeUpdateDelete();
                }
            } finally {
                MediaStoreWriter.INSTANCE.closeQuietly(stmt);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void delete(String table, List<? extends MediaItem> items) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Deletes by id only; none of the item's other fields are read.
            SupportSQLiteStatement stmt = db.compileStatement("DELETE FROM `" + table + "` WHERE `_id` = ?");
            try {
                for (MediaItem item : items) {
                    stmt.bindLong(1, item.id);
                    stmt.executeUpdateDelete();
                }
            } finally {
                MediaStoreWriter.INSTANCE.closeQuietly(stmt);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * For statements without arguments: compiled and run once inside a transaction.
     */
    private void execute(String sql) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            SupportSQLiteStatement stmt = db.compileStatement(sql);
            try {
                stmt.executeUpdateDelete();
            } finally {
                MediaStoreWriter.INSTANCE.closeQuietly(stmt);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Row-id constructors, passed to query and queryOne to pick the item class.
     */
    private static final Factory<ImageItem> IMAGE = ImageItem::new;
    private static final Factory<VideoItem> VIDEO = VideoItem::new;
    private static final Factory<FeaturedImageItem> FEATURED_IMAGE = FeaturedImageItem::new;
    private static final Factory<FeaturedVideoItem> FEATURED_VIDEO = FeaturedVideoItem::new;

    // ---- images ----

    @Override
    public List<ImageItem> getAllImages() {
        // Newest first by datetaken, and by _id among equal dates.
        return query("SELECT * FROM ImageItem ORDER BY datetaken DESC, _id DESC", IMAGE);
    }

    @Override
    public List<ImageItem> getRecentImages() {
        // Rows whose address column is still NULL.
        return query("SELECT * FROM ImageItem WHERE address IS NULL", IMAGE);
    }

    @Override
    public List<ImageItem> getMediaStoreImages() {
        return query("SELECT * FROM ImageItem WHERE `private` = 0 AND recycled = 0", IMAGE);
    }

    @Override
    public List<ImageItem> getPrivateImages() {
        return query("SELECT * FROM ImageItem WHERE `private` = 1", IMAGE);
    }

    @Override
    public List<ImageItem> getFavoriteImages() {
        return query("SELECT * FROM ImageItem WHERE favorite = 1 AND recycled = 0 AND `private` = 0", IMAGE);
    }

    @Override
    public List<ImageItem> getImagesByDate(long since) {
        // since is a bound argument; rows recycled at since or later, while getImagesByAlbum
        // returns the recycled rows before it.
        return query("SELECT * FROM ImageItem WHERE recycled = 1 AND recycledDate >= ?", IMAGE, since);
    }

    @Override
    public List<ImageItem> getImagesByAlbum(long since) {
        return query("SELECT * FROM ImageItem WHERE recycled = 1 AND recycledDate < ?", IMAGE, since);
    }

    @Override
    public int countImagesAfter(long since) {
        // Counts the same rows that getImagesByDate returns.
        return count("SELECT COUNT(*) FROM ImageItem WHERE recycled = 1 AND recycledDate >= ?", since);
    }

    @Override
    public int getImageCount() {
        return count("SELECT COUNT(*) FROM ImageItem WHERE `private` = 1");
    }

    @Override
    public ImageItem getImage(int id) {
        return queryOne("ImageItem", IMAGE, id);
    }

    @Override
    public void insertImage(ImageItem item) {
        // Wrapped in a one-item list, so a single item takes the same batch path.
        insert("ImageItem", Collections.singletonList(item));
    }

    @Override
    public void hideImages(List<ImageItem> items) {
        // The same insert-or-replace as insertImage, for a list.
        insert("ImageItem", items);
    }

    @Override
    public void updateImage(ImageItem item) {
        // INSERT OR REPLACE, so a row that is not there yet is created rather than skipped.
        insert("ImageItem", Collections.singletonList(item));
    }

    @Override
    public void deleteImage(ImageItem item) {
        // An UPDATE by id: the row stays, with every column rewritten from the item.
        update("ImageItem", Collections.singletonList(item));
    }

    @Override
    public void deleteImages(List<ImageItem> items) {
        update("ImageItem", items);
    }

    @Override
    public void updateImages(List<ImageItem> items) {
        update("ImageItem", items);
    }

    @Override
    public void hideImage(ImageItem item) {
        // Removes the row with the item's id.
        delete("ImageItem", Collections.singletonList(item));
    }

    @Override
    public void insertImages(List<ImageItem> items) {
        // Removes each listed row by id.
        delete("ImageItem", items);
    }

    // ---- videos ----

    @Override
    public List<VideoItem> getAllVideos() {
        // Newest first by datetaken, and by _id among equal dates.
        return query("SELECT * FROM VideoItem ORDER BY datetaken DESC, _id DESC", VIDEO);
    }

    @Override
    public List<VideoItem> getVideos() {
        return query("SELECT * FROM VideoItem WHERE address IS NULL", VIDEO);
    }

    @Override
    public List<VideoItem> getMediaStoreVideos() {
        return query("SELECT * FROM VideoItem WHERE `private` = 0 AND recycled = 0", VIDEO);
    }

    @Override
    public List<VideoItem> getPrivateVideos() {
        return query("SELECT * FROM VideoItem WHERE `private` = 1", VIDEO);
    }

    @Override
    public List<VideoItem> getFavoriteVideos() {
        return query("SELECT * FROM VideoItem WHERE favorite = 1 AND recycled = 0 AND `private` = 0", VIDEO);
    }

    @Override
    public List<VideoItem> getVideosByDate(long since) {
        return query("SELECT * FROM VideoItem WHERE recycled = 1 AND recycledDate >= ?", VIDEO, since);
    }

    @Override
    public List<VideoItem> getVideosByAlbum(long since) {
        return query("SELECT * FROM VideoItem WHERE recycled = 1 AND recycledDate < ?", VIDEO, since);
    }

    @Override
    public int getVideoCount(long since) {
        return count("SELECT COUNT(*) FROM VideoItem WHERE recycled = 1 AND recycledDate >= ?", since);
    }

    @Override
    public int getVideoTotal() {
        return count("SELECT COUNT(*) FROM VideoItem WHERE `private` = 1");
    }

    @Override
    public VideoItem getVideo(int id) {
        return queryOne("VideoItem", VIDEO, id);
    }

    @Override
    public void insertVideo(VideoItem item) {
        insert("VideoItem", Collections.singletonList(item));
    }

    @Override
    public void deleteVideos(List<VideoItem> items) {
        // Insert-or-replace of each listed video.
        insert("VideoItem", items);
    }

    @Override
    public void updateVideo(VideoItem item) {
        insert("VideoItem", Collections.singletonList(item));
    }

    @Override
    public void deleteVideo(VideoItem item) {
        update("VideoItem", Collections.singletonList(item));
    }

    @Override
    public void insertVideos(List<VideoItem> items) {
        // UPDATE by id of each listed video; ids with no row change nothing.
        update("VideoItem", items);
    }

    @Override
    public void hideVideo(VideoItem item) {
        delete("VideoItem", Collections.singletonList(item));
    }

    @Override
    public void hideVideos(List<VideoItem> items) {
        delete("VideoItem", items);
    }

    @Override
    public void updateVideos(List<VideoItem> items) {
        // Removes each listed video row by id.
        delete("VideoItem", items);
    }

    // ---- featured ----

    @Override
    public FeaturedImageItem getFeaturedImage(int id) {
        return queryOne("FeaturedImageItem", FEATURED_IMAGE, id);
    }

    @Override
    public List<FeaturedImageItem> getFeaturedImages() {
        // All rows, with no ORDER BY, so the order is not fixed.
        return query("SELECT * FROM FeaturedImageItem", FEATURED_IMAGE);
    }

    @Override
    public List<FeaturedVideoItem> getFeaturedVideos() {
        return query("SELECT * FROM FeaturedVideoItem", FEATURED_VIDEO);
    }

    @Override
    public void saveFeaturedImage(FeaturedImageItem item) {
        insert("FeaturedImageItem", Collections.singletonList(item));
    }

    @Override
    public void insertFeaturedImages(List<FeaturedImageItem> items) {
        insert("FeaturedImageItem", items);
    }

    @Override
    public void setFeaturedImages(List<FeaturedImageItem> items) {
        // The same insert-or-replace as insertFeaturedImages.
        insert("FeaturedImageItem", items);
    }

    @Override
    public void removeFeaturedImage(FeaturedImageItem item) {
        // An UPDATE by id; the row stays.
        update("FeaturedImageItem", Collections.singletonList(item));
    }

    @Override
    public void updateFeaturedImage(FeaturedImageItem item) {
        update("FeaturedImageItem", Collections.singletonList(item));
    }

    @Override
    public void updateFeaturedImages(List<FeaturedImageItem> items) {
        update("FeaturedImageItem", items);
    }

    @Override
    public void insertFeaturedImage(FeaturedImageItem item) {
        // Removes the row with the item's id.
        delete("FeaturedImageItem", Collections.singletonList(item));
    }

    @Override
    public void deleteFeatureImages(List<FeaturedImageItem> items) {
        delete("FeaturedImageItem", items);
    }

    @Override
    public FeaturedVideoItem getFeaturedVideo(int id) {
        return queryOne("FeaturedVideoItem", FEATURED_VIDEO, id);
    }

    @Override
    public void updateFeaturedVideo(FeaturedVideoItem item) {
        // Insert-or-replace, so a missing row is created.
        insert("FeaturedVideoItem", Collections.singletonList(item));
    }

    @Override
    public void updateFeaturedVideos(List<FeaturedVideoItem> items) {
        insert("FeaturedVideoItem", items);
    }

    @Override
    public void setFeaturedVideos(List<FeaturedVideoItem> items) {
        insert("FeaturedVideoItem", items);
    }

    @Override
    public void deleteFeaturedVideo(FeaturedVideoItem item) {
        // Rewrites the row with this id; no row is removed.
        update("FeaturedVideoItem", Collections.singletonList(item));
    }

    @Override
    public void insertFeaturedVideo(FeaturedVideoItem item) {
        delete("FeaturedVideoItem", Collections.singletonList(item));
    }

    @Override
    public void saveFeaturedVideos(List<FeaturedVideoItem> items) {
        // Removes each listed row by id.
        delete("FeaturedVideoItem", items);
    }

    // ---- file-backed items ----

    @Override
    public void clearCache() {
        // Removes every row of CacheImageItem in one transaction.
        execute("DELETE FROM CacheImageItem");
    }

    @Override
    public void clearAll() {
        // Removes every row of CacheVideoItem; CacheImageItem is not touched.
        execute("DELETE FROM CacheVideoItem");
    }
}
