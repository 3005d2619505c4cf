/*
 * Defines the sticker schema in code: the static block maps each table to a row class and to that
 * table's own columns, which come after BASE_COLUMNS. createSql types each column by the reflected
 * public field of the same name, and readRow and toValues move values between cursors, objects and
 * ContentValues through those same fields. update and insert wrap single-row writes in Room
 * transactions. Subclasses supply the CoverLoader methods.
 */
package app.sticker.viewmodel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import app.media.AlbumItem2;
import app.media.EffectItem;
import app.media.GifItem;
import app.media.MediaItem2;
import app.media.SlideItem;
import app.media.TrimItem;
import app.media.VideoItem2;

/**
 * The sticker database's access object. It knows each table's columns (the public fields of the
 * row class of the same name) and reads and writes rows by them.
 */
public abstract class MediaCoverLoader implements CoverLoader {
    /** Columns that every row class shares (MediaItem2). */
    public static final String[] BASE_COLUMNS = {"id", "fileName", "downloadPath", "downloaded", "localPath",
            "groupName", "downloadType", "thumbPath", "versionCode"};

    /** Table name to row class, and each table's own columns besides BASE_COLUMNS. */
    public static final Map<String, Class<? extends MediaItem2>> TABLES = new LinkedHashMap<>();
    /**
     * Linked maps keep the order of registration, which fixes the order in which tables are
     * created, hashed and imported.
     */
    public static final Map<String, String[]> COLUMNS = new LinkedHashMap<>();

    static {
        // Every column listed here must be a public field of the row class or of a superclass;
        // otherwise createSql throws.
        table("StickerGroup", EffectItem.class, "path", "title", "type", "color", "displayName", "key", "position",
                "downloadTime", "shopPosition");
        table("Sticker", TrimItem.class, "path", "type", "local", "mediaType", "isSvg", "isVector", "assetPath");
        table("FreeSticker", GifItem.class, "path", "type", "position", "coverPath", "displayName", "downloadState",
                "downloadStatus", "progress", "status", "downloadedSize", "remoteKey", "mediaType", "workTag",
                "checked");
        table("PosterSticker", AlbumItem2.class, "path", "type", "position", "coverPath", "displayName",
                "downloadState", "progress", "state", "downloadedSize", "checked", "isNew", "pinned", "workTag");
        table("SplicingSticker", SlideItem.class, "path", "type", "position", "coverPath", "displayName",
                "downloadState", "progress", "state", "status", "fileSize", "isNew", "pinned", "checked", "workTag");
        table("CutoutStencil", VideoItem2.class, "cutoutStencilType", "position", "needPay", "progress",
                "downloadState", "isHot", "cutoutGroupName", "cutoutThumbPath", "cutoutThumbHigh", "cutoutCoverPath",
                "cutoutBackgroundPath", "cutoutX", "cutoutY", "isCutoutTransparent", "isBackgroundColor",
                "cutoutBackgroundColor", "cutoutWidth", "cutoutHeight", "cutoutScale", "cutoutFilterName",
                "cutoutStrokePosition", "cutoutCoverLocalPath", "cutoutBackgroundLocalPath", "cutoutCoverName",
                "cutoutBackgroundName", "cutoutThumbName", "cutoutThumbLocalPath", "isCutoutCenter",
                "cutoutStrokeColorPosition", "cutoutStrokeColor", "cutoutRotate", "isCutoutShow");
    }

    private static void table(String name, Class<? extends MediaItem2> type, String... columns) {
        TABLES.put(name, type);
        COLUMNS.put(name, columns);
    }

    public final CoverLoaderProvider database;

    public MediaCoverLoader(CoverLoaderProvider database) {
        this.database = database;
    }

    /** The CREATE TABLE statement of one table: id is the key, numbers and flags are INTEGER. */
    public static String createSql(String table) {
        // For example, a String field fileName gives `fileName` TEXT, and any other field type
        // gives INTEGER NOT NULL DEFAULT 0.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS `").append(table).append("` (");
        Class<? extends MediaItem2> type = TABLES.get(table);
        for (String column : allColumns(table)) {
            Class<?> fieldType = field(type, column).getType();
            // Booleans, ints and longs all become INTEGER. Only TEXT columns may hold NULL.
            sql.append('`').append(column).append("` ").append(fieldType == String.class ? "TEXT" : "INTEGER");
            if (fieldType != String.class) {
                sql.append(" NOT NULL DEFAULT 0");
            }
            sql.append(", ");
        }
        // Every column ends with ", ", so the key clause closes the list without a dangling comma.
        return sql.append("PRIMARY KEY(`id`))").toString();
    }

    public static String[] allColumns(String table) {
        // The table must be registered. The base columns come first, and this order is the column
        // order of the table.
        String[] own = COLUMNS.get(table);
        String[] all = new String[BASE_COLUMNS.length + own.length];
        System.arraycopy(BASE_COLUMNS, 0, all, 0, BASE_COLUMNS.length);
        System.arraycopy(own, 0, all, BASE_COLUMNS.length, own.length);
        return all;
    }

    private static Field field(Class<?> type, String name) {
        try {
            // getField also finds public fields inherited from MediaItem2.
            return type.getField(name);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(type.getSimpleName() + " has no column " + name, e);
        }
    }

    /** Reads the cursor's current row into a new object of the table's row class. */
    public static <T extends MediaItem2> T readRow(Cursor cursor, Class<T> type) {
        try {
            // The row class needs a public (long, String, String) constructor, which receives id,
            // downloadType and fileName. The cursor must have these three columns, or
            // getColumnIndexOrThrow throws.
            T item = type.getConstructor(long.class, String.class, String.class).newInstance(
                    cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("downloadType")),
                    cursor.getString(cursor.getColumnIndexOrThrow("fileName")));
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                Field f;
                try {
                    // A column with no public field of that name is skipped.
                    f = type.getField(cursor.getColumnName(i));
                } catch (NoSuchFieldException e) {
                    continue;
                }
                Class<?> t = f.getType();
                // Flags are true for any nonzero value. Fields of other types keep the values the
                // constructor gave them.
                if (t == String.class) {
                    f.set(item, cursor.getString(i));
                } else if (t == boolean.class) {
                    f.setBoolean(item, cursor.getInt(i) != 0);
                } else if (t == int.class) {
                    f.setInt(item, cursor.getInt(i));
                } else if (t == long.class) {
                    f.setLong(item, cursor.getLong(i));
                }
            }
            return item;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The values of every column of the table, taken from the item. */
    public static ContentValues toValues(String table, MediaItem2 item) {
        ContentValues values = new ContentValues();
        try {
            for (String column : allColumns(table)) {
                // Field.get boxes primitives, so the Boolean, Integer and Long branches below
                // catch them.
                Object value = field(item.getClass(), column).get(item);
                if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer) {
                    values.put(column, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(column, (Long) value);
                } else {
                    // A null String field is written as NULL.
                    values.put(column, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Writes the whole row of the item (found by id), in a transaction so that observers update. */
    public final void update(String table, MediaItem2 item) {
        // The transaction goes through RoomDatabase, so the invalidation tracker sees the write
        // when it ends.
        database.beginTransaction();
        try {
            SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
            // The whole row is rewritten, matched by id. When no row has that id, nothing changes.
            db.update(table, SQLiteDatabase.CONFLICT_REPLACE, toValues(table, item), "id = ?",
                    new Object[]{item.id});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Adds the row, or replaces the row with the same id. */
    public final void insert(String table, MediaItem2 item) {
        // With CONFLICT_REPLACE, a row with the same id is replaced; otherwise the row is added.
        database.beginTransaction();
        try {
            database.getOpenHelper().getWritableDatabase().insert(table, SQLiteDatabase.CONFLICT_REPLACE,
                    toValues(table, item));
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
