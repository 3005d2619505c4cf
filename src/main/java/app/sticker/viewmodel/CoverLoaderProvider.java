/*
 * Holds the one sticker database of the process and, when its file is first created, fills every
 * table listed in MediaCoverLoader.TABLES from the JSON asset CATALOGUE. Room calls the added
 * callback's onCreate only when the file is new, so the catalogue is imported once and later opens
 * keep whatever rows were written since. initialize only opens the database, and that opening is
 * what triggers creation and import.
 */
package app.sticker.viewmodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * The sticker database (one per process). Its tables are created empty and then filled with the
 * shop's catalogue, the rows of the asset CATALOGUE.
 */
public abstract class CoverLoaderProvider extends RoomDatabase {
    public static final String NAME = "sticker-db";
    /** Rows per table: {"StickerGroup": [{"id": 1, "fileName": ...}, ...], ...}. */
    public static final String CATALOGUE = "sticker_shop/catalogue.json";

    private static volatile CoverLoaderProvider instance;

    /**
     * Double-checked locking on the volatile field builds the database at most once. The context
     * matters only on the first call, and only its application context is kept.
     */
    public static CoverLoaderProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (CoverLoaderProvider.class) {
                if (instance == null) {
                    final Context appContext = context.getApplicationContext();
                    instance = Room.databaseBuilder(appContext, CoverLoaderProvider.class, NAME)
                            .addCallback(new Callback() {
                                @Override
                                public void onCreate(@NonNull SupportSQLiteDatabase db) {
                                    // Runs after the tables have been created, inside the creation
                                    // of the file.
                                    importCatalogue(appContext, db);
                                }
                            })
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract MediaCoverLoader getCoverLoader();

    /** Opens the database, which creates and fills the tables on first use. */
    public void initialize() {
        getOpenHelper().getWritableDatabase();
    }

    /** Inserts the catalogue's rows; rows whose id is already there are kept. */
    public static void importCatalogue(Context context, SupportSQLiteDatabase db) {
        JSONObject catalogue;
        // The whole asset is read into memory before it is parsed.
        try (InputStream in = context.getAssets().open(CATALOGUE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            catalogue = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // A missing or malformed catalogue makes database creation fail with this exception.
            throw new IllegalStateException("Can't read the sticker catalogue " + CATALOGUE, e);
        }
        // Only registered tables are read. Other keys in the JSON are ignored, and a table without
        // an array stays empty.
        for (String table : MediaCoverLoader.TABLES.keySet()) {
            JSONArray rows = catalogue.optJSONArray(table);
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                ContentValues values = new ContentValues();
                for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = row.opt(key);
                    // Flags become 1 or 0 to fit the INTEGER columns. Numbers are stored as long,
                    // so a fractional 2.7 would be stored as 2.
                    if (value instanceof Boolean) {
                        values.put(key, (Boolean) value ? 1 : 0);
                    } else if (value instanceof Number) {
                        values.put(key, ((Number) value).longValue());
                    } else if (value == JSONObject.NULL) {
                        values.putNull(key);
                    } else {
                        // Strings, and any nested JSON, are stored as text.
                        values.put(key, String.valueOf(value));
                    }
                }
                // With CONFLICT_IGNORE, a second row with the same id is skipped and the first one
                // stays.
                db.insert(table, SQLiteDatabase.CONFLICT_IGNORE, values);
            }
        }
    }
}
