// Stand-in for the device's MediaStore (authority "media") when the app runs under Robolectric: it scans
// the image, video and audio files of a folder (system property mediastore.folder) into an in-memory
// SQLite database and answers queries, inserts, updates, deletes and file opens on the media uris, and the
// trash, delete and write requests as a device whose user agrees to each. As a device's MediaStore it makes
// the thumbnails that Images.Thumbnails / Video.Thumbnails list when asked for them, renames the file when
// _display_name changes, takes a new row's type and folder (bucket) from its path, and reads a file's size and
// dimensions when the app has written it.
package devicemedia;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
            + " title TEXT, mime_type TEXT, media_type INTEGER, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
            + " datetaken INTEGER, width INTEGER, height INTEGER, orientation INTEGER DEFAULT 0, duration INTEGER,"
            + " resolution TEXT, bucket_id INTEGER, bucket_display_name TEXT, relative_path TEXT,"
            + " is_pending INTEGER DEFAULT 0, is_trashed INTEGER DEFAULT 0, date_expires INTEGER, latitude REAL,"
            + " longitude REAL, artist TEXT, album_id INTEGER, is_music INTEGER DEFAULT 0";
    /** The columns of MediaStore.Images.Thumbnails (table thumbnails) and Video.Thumbnails (videothumbnails). */
    private static final String THUMBNAIL_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, kind INTEGER,"
            + " width INTEGER, height INTEGER, ";
    private SQLiteDatabase db;
    private File root;
    private File thumbnails;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (" + COLUMNS + ")");
        db.execSQL("CREATE TABLE thumbnails (" + THUMBNAIL_COLUMNS + "image_id INTEGER)");
        db.execSQL("CREATE TABLE videothumbnails (" + THUMBNAIL_COLUMNS + "video_id INTEGER)");
        thumbnails = new File(getContext().getCacheDir(), "mediastore-thumbnails");
        thumbnails.mkdirs();
        String folder = System.getProperty("mediastore.folder");
        if (folder != null) {
            root = new File(folder);
            scan(root);
        }
        return true;
    }

    private void scan(File dir) {
        File[] children = dir.listFiles();
        // As a device's, the scan leaves out a folder holding .nomedia (and so its subfolders) and the apps' own files.
        if (children == null || new File(dir, ".nomedia").exists() || dir.equals(new File(root, "Android/data"))) return;
        for (File file : children) {
            if (file.isDirectory()) scan(file);
            else if (typeOf(mimeOf(file.getName())) != 0) db.insert("files", null, describe(file));
        }
    }

    private static String mimeOf(String name) {
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime != null ? mime : ext.equals("mp4") ? "video/mp4" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : ext.equals("png") ? "image/png" : ext.equals("mp3") ? "audio/mpeg" : null;
    }

    /** MediaStore.Files.FileColumns.MEDIA_TYPE: 1 image, 2 audio, 3 video, 0 none. */
    private static int typeOf(String mime) {
        if (mime == null) return 0;
        return mime.startsWith("image/") ? 1 : mime.startsWith("audio/") ? 2 : mime.startsWith("video/") ? 3 : 0;
    }

    private ContentValues describe(File file) {
        ContentValues values = named(file);
        values.putAll(measure(file, values.getAsString("mime_type")));
        return values;
    }

    /** What a device's MediaStore takes from a file's path: its name, type, dates and folder (bucket). */
    private ContentValues named(File file) {
        ContentValues values = new ContentValues();
        String mime = mimeOf(file.getName());
        String name = file.getName();
        File parent = file.getParentFile();
        long modified = file.lastModified() / 1000;
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put("mime_type", mime);
        values.put("media_type", typeOf(mime));
        values.put("date_added", modified);
        values.put("date_modified", modified);
        values.put("datetaken", file.lastModified());
        values.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", parent.getName());
        if (typeOf(mime) == 2) values.put("is_music", 1);
        if (root != null && parent.getAbsolutePath().startsWith(root.getAbsolutePath())) {
            values.put("relative_path", parent.getAbsolutePath().substring(root.getAbsolutePath().length())
                    .replaceFirst("^/", "") + "/");
        }
        return values;
    }

    /** What a scan reads from the file itself: size, dimensions, and for videos and audio the length. */
    private static ContentValues measure(File file, String mime) {
        ContentValues values = new ContentValues();
        values.put("_size", file.length());
        if (typeOf(mime) == 1) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            values.put("width", options.outWidth);
            values.put("height", options.outHeight);
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (duration != null) values.put("duration", Long.parseLong(duration));
                if (typeOf(mime) == 2) {
                    // As a device lists a track without an artist tag.
                    String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    values.put("artist", artist != null ? artist : "<unknown>");
                }
                if (width != null && height != null) {
                    values.put("width", Integer.parseInt(width));
                    values.put("height", Integer.parseInt(height));
                    values.put("resolution", width + "x" + height);
                }
            } catch (RuntimeException e) {
                // A file the retriever can't read is listed without its duration and size.
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        return values;
    }

    /** The media type that a uri selects (0 for the files table), or -1 for an unknown uri. */
    private static int typeOfUri(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 2) return -1;
        switch (path.get(1)) {
            case "images": return 1;
            case "audio": return 2;
            case "video": return 3;
            case "file": return 0;
            default: return -1;
        }
    }

    private static String where(Uri uri, String selection, boolean trashed) {
        StringBuilder where = new StringBuilder(trashed ? "is_trashed=1" : "is_trashed=0");
        int type = typeOfUri(uri);
        if (type > 0) where.append(" AND media_type=").append(type);
        long id = idOf(uri);
        if (id >= 0) where.append(" AND _id=").append(id);
        if (selection != null && !selection.isEmpty()) where.append(" AND (").append(selection).append(')');
        return where.toString();
    }

    /** The thumbnail table that a uri names (.../images/thumbnails, .../video/thumbnails), or null. */
    private static String thumbnailTable(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 3 || !path.get(2).equals("thumbnails")) return null;
        return typeOfUri(uri) == 3 ? "videothumbnails" : "thumbnails";
    }

    /**
     * Makes the thumbnails that a device makes when they are asked for: for each image or video of the table's
     * kind that has none yet, a MINI_KIND picture (within 512x384) saved as a JPEG file and listed in the table.
     */
    private synchronized void makeThumbnails(String table) {
        int type = table.equals("thumbnails") ? 1 : 3;
        String mediaId = type == 1 ? "image_id" : "video_id";
        try (Cursor cursor = db.rawQuery("SELECT _id, _data FROM files WHERE media_type=? AND _data IS NOT NULL AND _id NOT IN"
                + " (SELECT " + mediaId + " FROM " + table + ")", new String[] {String.valueOf(type)})) {
            while (cursor.moveToNext()) {
                Bitmap picture = thumbnail(new File(cursor.getString(1)), type);
                if (picture == null) continue;
                File file = new File(thumbnails, table + "-" + cursor.getLong(0) + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    continue;
                }
                ContentValues row = new ContentValues();
                row.put("_data", file.getAbsolutePath());
                row.put(mediaId, cursor.getLong(0));
                row.put("kind", 1);
                row.put("width", picture.getWidth());
                row.put("height", picture.getHeight());
                db.insert(table, null, row);
            }
        }
    }

    /** A picture's or a video's representative frame, scaled down to fit 512x384; null when it can't be read. */
    private static Bitmap thumbnail(File file, int type) {
        Bitmap picture = null;
        if (type == 1) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= 512 && options.outHeight / (options.inSampleSize * 2) >= 384) {
                options.inSampleSize *= 2;
            }
            picture = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                picture = retriever.getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (RuntimeException e) {
                // A video the retriever can't read has no thumbnail.
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        if (picture == null) return null;
        float scale = Math.min(512f / picture.getWidth(), 384f / picture.getHeight());
        return scale >= 1 ? picture : Bitmap.createScaledBitmap(picture, Math.max(1, Math.round(picture.getWidth() * scale)),
                Math.max(1, Math.round(picture.getHeight() * scale)), true);
    }

    /** The thumbnails of the rows that where selects go (their file changed or went); they are made again when asked for. */
    private void dropThumbnails(String where, String[] args) {
        for (String[] table : new String[][] {{"thumbnails", "image_id"}, {"videothumbnails", "video_id"}}) {
            String rows = table[1] + " IN (SELECT _id FROM files WHERE " + where + ")";
            try (Cursor cursor = db.query(table[0], new String[] {"_data"}, rows, args, null, null, null)) {
                while (cursor.moveToNext()) new File(cursor.getString(0)).delete();
            }
            db.delete(table[0], rows, args);
        }
    }

    /**
     * The scan that a device runs on a file that the app has written (its descriptor closed, or the row
     * published with is_pending 0): the row takes the file's size and dimensions.
     */
    private void rescan(long id) {
        String[] row = {String.valueOf(id)};
        try (Cursor cursor = db.query("files", new String[] {"_data", "mime_type"}, "_id=?", row, null, null, null)) {
            if (!cursor.moveToFirst() || cursor.getString(0) == null) return;
            File file = new File(cursor.getString(0));
            if (file.length() == 0) return;
            dropThumbnails("_id=?", row);
            db.update("files", measure(file, cursor.getString(1)), "_id=?", row);
        }
    }

    private static long idOf(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.parseLong(last) : -1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String table = thumbnailTable(uri);
        if (table != null) makeThumbnails(table);
        Cursor cursor = table != null ? db.query(table, projection, selection, args, null, null, sortOrder)
                : db.query("files", projection, where(uri, selection, false), args, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
        if (queryArgs == null) return query(uri, projection, null, null, null);
        String selection = queryArgs.getString("android:query-arg-sql-selection");
        String[] args = queryArgs.getStringArray("android:query-arg-sql-selection-args");
        String sort = queryArgs.getString("android:query-arg-sql-sort-order");
        String limit = queryArgs.containsKey("android:query-arg-limit") ? String.valueOf(queryArgs.getInt("android:query-arg-limit")) : null;
        if (thumbnailTable(uri) != null) return query(uri, projection, selection, args, sort);
        int match = queryArgs.getInt("android:query-arg-match-trashed", 0);
        String where = where(uri, selection, match == 3);
        if (match == 1) where = where.replaceFirst("is_trashed=0", "1");
        Cursor cursor = db.query("files", projection, where, args, null, null, sort, limit);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = db.query("files", new String[] {"mime_type"}, where(uri, null, false), null, null, null, null)) {
            return idOf(uri) >= 0 && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String name = row.getAsString("_display_name");
        if (!row.containsKey("_data") && name != null && root != null) {
            String relative = row.containsKey("relative_path") ? row.getAsString("relative_path") : "";
            File file = new File(new File(root, relative), name);
            file.getParentFile().mkdirs();
            row.put("_data", file.getAbsolutePath());
        }
        boolean typed = row.containsKey("media_type");
        long now = System.currentTimeMillis();
        if (!row.containsKey("date_added")) row.put("date_added", now / 1000);
        if (!row.containsKey("date_modified")) row.put("date_modified", now / 1000);
        if (!row.containsKey("datetaken")) row.put("datetaken", now);
        if (row.getAsString("_data") != null) {
            // What the app leaves out is taken from the path and, for a file already written, read from it, as a
            // device's scan does.
            File file = new File(row.getAsString("_data"));
            ContentValues known = file.length() > 0 ? describe(file) : named(file);
            for (String key : known.keySet()) {
                if (!row.containsKey(key)) row.put(key, known.getAsString(key));
            }
        }
        if (!typed) row.put("media_type", Math.max(typeOfUri(uri), typeOf(row.getAsString("mime_type"))));
        long id = db.insert("files", null, row);
        Uri inserted = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(uri, null);
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String where = where(uri, selection, values.containsKey("is_trashed") && values.getAsInteger("is_trashed") == 0);
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = db.query("files", new String[] {"_id"}, where, args, null, null, null)) {
            while (cursor.moveToNext()) ids.add(cursor.getLong(0));
        }
        if (values.containsKey("_data")) dropThumbnails(where, args);
        int count = db.update("files", values, where, args);
        for (long id : ids) {
            // A new display name renames the file in its folder, and _data follows it.
            if (values.containsKey("_display_name") && !values.containsKey("_data")) rename(id, values.getAsString("_display_name"));
            if (values.containsKey("is_pending") && values.getAsInteger("is_pending") == 0) rescan(id);
        }
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private void rename(long id, String name) {
        String[] row = {String.valueOf(id)};
        try (Cursor cursor = db.query("files", new String[] {"_data"}, "_id=?", row, null, null, null)) {
            if (!cursor.moveToFirst() || cursor.getString(0) == null) return;
            File from = new File(cursor.getString(0));
            File to = new File(from.getParentFile(), name);
            if (to.equals(from) || (from.exists() && !from.renameTo(to))) return;
            ContentValues path = new ContentValues();
            path.put("_data", to.getAbsolutePath());
            db.update("files", path, "_id=?", row);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return deleteWhere(uri, where(uri, selection, false), args);
    }

    private int deleteWhere(Uri uri, String where, String[] args) {
        dropThumbnails(where, args);
        try (Cursor cursor = db.query("files", new String[] {"_data"}, where, args, null, null, null)) {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) != null) new File(cursor.getString(0)).delete();
            }
        }
        int count = db.delete("files", where, args);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * MediaStore's trash, delete and write requests (MediaStore.create*Request): a device whose user agrees to
     * each one. The change is made when asked and the answer is the request's PendingIntent, which leads
     * nowhere: the caller gets its result as the system would give it after the user's consent.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (extras == null || !method.startsWith("create_") || !method.endsWith("_request")) return null;
        ClipData clip = extras.getParcelable("clip_data");
        ContentValues values = extras.getParcelable("content_values");
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            Uri uri = clip.getItemAt(i).getUri();
            if (method.equals("create_delete_request")) {
                // The user agrees to delete the item for good, in the trash or not.
                deleteWhere(uri, where(uri, null, false).replaceFirst("is_trashed=0", "1"), null);
            } else if (method.equals("create_trash_request") && values != null) {
                ContentValues trash = new ContentValues(values);
                trash.put("date_expires", values.getAsInteger("is_trashed") == 1
                        ? System.currentTimeMillis() / 1000 + 30 * 24 * 3600 : null);
                update(uri, trash, null, null);
            }
        }
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(method),
                PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = db.query("files", new String[] {"_data"}, "_id=" + idOf(uri), null, null, null, null)) {
            if (!cursor.moveToFirst() || cursor.getString(0) == null) throw new FileNotFoundException(uri.toString());
            File file = new File(cursor.getString(0));
            file.getParentFile().mkdirs();
            if (!mode.contains("w")) return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
            // Once the app closes what it wrote, the file is scanned.
            long id = idOf(uri);
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode), new Handler(Looper.getMainLooper()), e -> {
                rescan(id);
                getContext().getContentResolver().notifyChange(uri, null);
            });
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }
}
