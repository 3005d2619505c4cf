/*
 * Maps Theme objects to and from rows of the SQLite `theme` table. The constructor builds three
 * statement adapters that hold the SQL and binding code for insert-or-replace, delete by `_id`,
 * and update by `_id`. The write methods run those adapters inside transactions. getThemes and
 * observeThemes run the same SELECT ordered by `sort_order` and rebuild each Theme column by
 * column; observeThemes wraps that work in LiveData. replaceThemes opens an outer transaction and
 * calls the insert, update and delete methods inside it, so their nested transactions commit or
 * roll back as one. indexOf reloads the whole ordered list and searches it.
 */
package app.theme;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvaro.videoeditor.vo.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room-style data access for the `theme` table. Every write runs between a db.beginTransaction() call and a
 * db.endTransaction() call in a finally, with db.setTransactionSuccessful() placed after the work so it is reached only if nothing
 * before it threw.
 */
public final class ThemeDaoImpl implements ThemeRepository{
  /**
   * The single database handle used for every query, transaction and thread assertion in this
   * class. The three adapters were also built on it, so all reads and writes see the same
   * connection state.
   */
  public final RoomDatabase db;

  /**
   * Built on an INSERT OR REPLACE statement. A theme whose `_id` already exists replaces the
   * stored row instead of raising a constraint error. This is why insertThemes can also be used to
   * overwrite existing themes.
   */
  public final EntityInsertionAdapter<Theme> insertionAdapter;

  /**
   * Deletes by primary key only. Every field of the passed Theme except its id is ignored, so a
   * stale or partly filled object still deletes the right row.
   */
  public final EntityDeletionOrUpdateAdapter<Theme> deletionAdapter;

  /**
   * Built on an UPDATE OR ABORT statement keyed by `_id`. A constraint violation aborts that
   * statement and throws, which skips setTransactionSuccessful() in the calling method, so the
   * batch rolls back.
   */
  public final EntityDeletionOrUpdateAdapter<Theme> updateAdapter;

  /**
   * All three statement adapters share this database. Their SQL column lists and the bind
   * positions in their bind() methods must stay in step with each other and with the Theme
   * constructor used by the queries.
   */
  public ThemeDaoImpl(RoomDatabase db) {
    this.db = db;
    // The adapters take the constructor's db argument directly rather than reading the field, so
    // the order of these assignments does not matter to them.
    this.insertionAdapter = new EntityInsertionAdapter<Theme>(db) {
      @Override
      public String createQuery() {
        // 28 columns and 28 placeholders. The position of a column in this list is the bind index
        // used below: `cover` is the 7th column, so it is bound at index 7. Adding a column means
        // adding a placeholder and a bind call at the matching index.
        return "INSERT OR REPLACE INTO `theme` (`_id`,`name`,`en_name`,`last_modified`,`payment_type`,`sort_order`,`cover`,`color_path`,`color_md5`,`color_horizontal_path`,`color_horizontal_md5`,`mask_path`,`mask_md5`,`mask_horizontal_path`,`mask_horizontal_md5`,`color_loop_path`,`color_loop_md5`,`color_loop_horizontal_path`,`color_loop_horizontal_md5`,`mask_loop_path`,`mask_loop_md5`,`mask_loop_horizontal_path`,`mask_loop_horizontal_md5`,`music_path`,`music_md5`,`is_music_loop`,`is_video_loop`,`resource_downloaded`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Theme value) {
        // The id is always bound, never NULL. With INSERT OR REPLACE, binding an id that is
        // already stored replaces that row.
        stmt.bindLong(1, value.getId());
        // Each String field is bound as SQL NULL when it is null, because the bindString() call is only
        // reached with a non-null value.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getEnName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEnName());
        }
        // The three numeric fields at indexes 4 to 6 are bound with bindLong and have no null
        // branch, unlike the text columns around them.
        stmt.bindLong(4, value.getLastModified());
        stmt.bindLong(5, value.getPaymentType());
        stmt.bindLong(6, value.getSortOrder());
        if (value.getCover() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCover());
        }
        if (value.getColorPath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getColorPath());
        }
        if (value.getColorMd5() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getColorMd5());
        }
        if (value.getColorHorizontalPath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getColorHorizontalPath());
        }
        if (value.getColorHorizontalMd5() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getColorHorizontalMd5());
        }
        if (value.getMaskPath() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMaskPath());
        }
        if (value.getMaskMd5() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getMaskMd5());
        }
        if (value.getMaskHorizontalPath() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getMaskHorizontalPath());
        }
        if (value.getMaskHorizontalMd5() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMaskHorizontalMd5());
        }
        if (value.getColorLoopPath() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getColorLoopPath());
        }
        if (value.getColorLoopMd5() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getColorLoopMd5());
        }
        if (value.getColorLoopHorizontalPath() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getColorLoopHorizontalPath());
        }
        if (value.getColorLoopHorizontalMd5() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getColorLoopHorizontalMd5());
        }
        if (value.getMaskLoopPath() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getMaskLoopPath());
        }
        if (value.getMaskLoopMd5() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getMaskLoopMd5());
        }
        if (value.getMaskLoopHorizontalPath() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getMaskLoopHorizontalPath());
        }
        if (value.getMaskLoopHorizontalMd5() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getMaskLoopHorizontalMd5());
        }
        if (value.getMusicPath() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getMusicPath());
        }
        if (value.getMusicMd5() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getMusicMd5());
        }
        // Booleans are stored as integers: true becomes 1 and false becomes 0. The read side
        // treats any nonzero value as true, so a stored 1 comes back as true.
        final int _tmp;
        _tmp = value.isMusicLoop() ? 1 : 0;
        stmt.bindLong(26, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isVideoLoop() ? 1 : 0;
        stmt.bindLong(27, _tmp_1);
        // The getter getMResourceDownloaded() feeds the `resource_downloaded` column. The getter
        // name and column name differ, so this pairing has to be kept by hand.
        final int _tmp_2;
        _tmp_2 = value.getMResourceDownloaded() ? 1 : 0;
        stmt.bindLong(28, _tmp_2);
      }
    };
    // The same adapter type serves both delete and update; only the SQL and the bind code differ.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Theme>(db) {
      @Override
      public String createQuery() {
        // Matches exactly one row at most, because `_id` is the key compared. A theme with no
        // stored row deletes nothing and does not throw.
        return "DELETE FROM `theme` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Theme value) {
        // Only one placeholder exists, so only the id is bound.
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Theme>(db) {
      @Override
      public String createQuery() {
        // 29 placeholders: 28 for the SET list, in the same order as the insert columns, plus one
        // for the WHERE key. For a theme with id 7, both `_id` = ? and WHERE `_id` = ? receive 7,
        // so the row keeps its key and every other column is overwritten.
        return "UPDATE OR ABORT `theme` SET `_id` = ?,`name` = ?,`en_name` = ?,`last_modified` = ?,`payment_type` = ?,`sort_order` = ?,`cover` = ?,`color_path` = ?,`color_md5` = ?,`color_horizontal_path` = ?,`color_horizontal_md5` = ?,`mask_path` = ?,`mask_md5` = ?,`mask_horizontal_path` = ?,`mask_horizontal_md5` = ?,`color_loop_path` = ?,`color_loop_md5` = ?,`color_loop_horizontal_path` = ?,`color_loop_horizontal_md5` = ?,`mask_loop_path` = ?,`mask_loop_md5` = ?,`mask_loop_horizontal_path` = ?,`mask_loop_horizontal_md5` = ?,`music_path` = ?,`music_md5` = ?,`is_music_loop` = ?,`is_video_loop` = ?,`resource_downloaded` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Theme value) {
        // Indexes 1 to 28 follow the insertion adapter's binding one for one. A change to either
        // bind method must be mirrored in the other.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getEnName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEnName());
        }
        stmt.bindLong(4, value.getLastModified());
        stmt.bindLong(5, value.getPaymentType());
        stmt.bindLong(6, value.getSortOrder());
        if (value.getCover() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCover());
        }
        if (value.getColorPath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getColorPath());
        }
        if (value.getColorMd5() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getColorMd5());
        }
        if (value.getColorHorizontalPath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getColorHorizontalPath());
        }
        if (value.getColorHorizontalMd5() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getColorHorizontalMd5());
        }
        if (value.getMaskPath() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMaskPath());
        }
        if (value.getMaskMd5() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getMaskMd5());
        }
        if (value.getMaskHorizontalPath() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getMaskHorizontalPath());
        }
        if (value.getMaskHorizontalMd5() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMaskHorizontalMd5());
        }
        if (value.getColorLoopPath() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getColorLoopPath());
        }
        if (value.getColorLoopMd5() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getColorLoopMd5());
        }
        if (value.getColorLoopHorizontalPath() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getColorLoopHorizontalPath());
        }
        if (value.getColorLoopHorizontalMd5() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getColorLoopHorizontalMd5());
        }
        if (value.getMaskLoopPath() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getMaskLoopPath());
        }
        if (value.getMaskLoopMd5() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getMaskLoopMd5());
        }
        if (value.getMaskLoopHorizontalPath() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getMaskLoopHorizontalPath());
        }
        if (value.getMaskLoopHorizontalMd5() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getMaskLoopHorizontalMd5());
        }
        if (value.getMusicPath() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getMusicPath());
        }
        if (value.getMusicMd5() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getMusicMd5());
        }
        final int _tmp;
        _tmp = value.isMusicLoop() ? 1 : 0;
        stmt.bindLong(26, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isVideoLoop() ? 1 : 0;
        stmt.bindLong(27, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getMResourceDownloaded() ? 1 : 0;
        stmt.bindLong(28, _tmp_2);
        // The 29th placeholder is the WHERE key. It takes the same getId() value as index 1, so
        // the update finds the row by the id it is about to write.
        stmt.bindLong(29, value.getId());
      }
    };
  }

  @Override
  public List<Theme> getThemes() {
    // Rows come back by ascending sort_order. SQL gives no order among rows with equal sort_order,
    // so their relative order in the list is not fixed.
    final String _sql = "SELECT * FROM theme ORDER BY sort_order ASC";
    // Acquired with 0 arguments because the SQL has no placeholders. The pooled statement is
    // handed back in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread, without copying the cursor and without a cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Every column index is looked up by name once, before the loop. If any of these 28 names is
      // missing from the table, the lookup throws before a single row is read, rather than
      // producing a partly filled Theme.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified");
      final int _cursorIndexOfPaymentType = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_type");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfColorPath = CursorUtil.getColumnIndexOrThrow(_cursor, "color_path");
      final int _cursorIndexOfColorMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "color_md5");
      final int _cursorIndexOfColorHorizontalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "color_horizontal_path");
      final int _cursorIndexOfColorHorizontalMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "color_horizontal_md5");
      final int _cursorIndexOfMaskPath = CursorUtil.getColumnIndexOrThrow(_cursor, "mask_path");
      final int _cursorIndexOfMaskMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "mask_md5");
      final int _cursorIndexOfMaskHorizontalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "mask_horizontal_path");
      final int _cursorIndexOfMaskHorizontalMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "mask_horizontal_md5");
      final int _cursorIndexOfColorLoopPath = CursorUtil.getColumnIndexOrThrow(_cursor, "color_loop_path");
      final int _cursorIndexOfColorLoopMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "color_loop_md5");
      final int _cursorIndexOfColorLoopHorizontalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "color_loop_horizontal_path");
      final int _cursorIndexOfColorLoopHorizontalMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "color_loop_horizontal_md5");
      final int _cursorIndexOfMaskLoopPath = CursorUtil.getColumnIndexOrThrow(_cursor, "mask_loop_path");
      final int _cursorIndexOfMaskLoopMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "mask_loop_md5");
      final int _cursorIndexOfMaskLoopHorizontalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "mask_loop_horizontal_path");
      final int _cursorIndexOfMaskLoopHorizontalMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "mask_loop_horizontal_md5");
      final int _cursorIndexOfMusicPath = CursorUtil.getColumnIndexOrThrow(_cursor, "music_path");
      final int _cursorIndexOfMusicMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "music_md5");
      final int _cursorIndexOfMusicLoop = CursorUtil.getColumnIndexOrThrow(_cursor, "is_music_loop");
      final int _cursorIndexOfVideoLoop = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video_loop");
      final int _cursorIndexOfMResourceDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_downloaded");
      // Presized to the row count. An empty table yields an empty list, never null.
      final List<Theme> _result = new ArrayList<Theme>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext() lands on row one, and
      // the loop ends when no rows remain.
      while(_cursor.moveToNext()) {
        final Theme _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        // Text columns are checked for SQL NULL first, so a NULL stored by the bind code's
        // bindNull branch comes back as a Java null instead of a string.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpEnName;
        if (_cursor.isNull(_cursorIndexOfEnName)) {
          _tmpEnName = null;
        } else {
          _tmpEnName = _cursor.getString(_cursorIndexOfEnName);
        }
        final long _tmpLastModified;
        // Numeric columns are read straight into primitives with no null check.
        _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
        final int _tmpPaymentType;
        _tmpPaymentType = _cursor.getInt(_cursorIndexOfPaymentType);
        final int _tmpSortOrder;
        _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
        final String _tmpCover;
        if (_cursor.isNull(_cursorIndexOfCover)) {
          _tmpCover = null;
        } else {
          _tmpCover = _cursor.getString(_cursorIndexOfCover);
        }
        final String _tmpColorPath;
        if (_cursor.isNull(_cursorIndexOfColorPath)) {
          _tmpColorPath = null;
        } else {
          _tmpColorPath = _cursor.getString(_cursorIndexOfColorPath);
        }
        final String _tmpColorMd5;
        if (_cursor.isNull(_cursorIndexOfColorMd5)) {
          _tmpColorMd5 = null;
        } else {
          _tmpColorMd5 = _cursor.getString(_cursorIndexOfColorMd5);
        }
        final String _tmpColorHorizontalPath;
        if (_cursor.isNull(_cursorIndexOfColorHorizontalPath)) {
          _tmpColorHorizontalPath = null;
        } else {
          _tmpColorHorizontalPath = _cursor.getString(_cursorIndexOfColorHorizontalPath);
        }
        final String _tmpColorHorizontalMd5;
        if (_cursor.isNull(_cursorIndexOfColorHorizontalMd5)) {
          _tmpColorHorizontalMd5 = null;
        } else {
          _tmpColorHorizontalMd5 = _cursor.getString(_cursorIndexOfColorHorizontalMd5);
        }
        final String _tmpMaskPath;
        if (_cursor.isNull(_cursorIndexOfMaskPath)) {
          _tmpMaskPath = null;
        } else {
          _tmpMaskPath = _cursor.getString(_cursorIndexOfMaskPath);
        }
        final String _tmpMaskMd5;
        if (_cursor.isNull(_cursorIndexOfMaskMd5)) {
          _tmpMaskMd5 = null;
        } else {
          _tmpMaskMd5 = _cursor.getString(_cursorIndexOfMaskMd5);
        }
        final String _tmpMaskHorizontalPath;
        if (_cursor.isNull(_cursorIndexOfMaskHorizontalPath)) {
          _tmpMaskHorizontalPath = null;
        } else {
          _tmpMaskHorizontalPath = _cursor.getString(_cursorIndexOfMaskHorizontalPath);
        }
        final String _tmpMaskHorizontalMd5;
        if (_cursor.isNull(_cursorIndexOfMaskHorizontalMd5)) {
          _tmpMaskHorizontalMd5 = null;
        } else {
          _tmpMaskHorizontalMd5 = _cursor.getString(_cursorIndexOfMaskHorizontalMd5);
        }
        final String _tmpColorLoopPath;
        if (_cursor.isNull(_cursorIndexOfColorLoopPath)) {
          _tmpColorLoopPath = null;
        } else {
          _tmpColorLoopPath = _cursor.getString(_cursorIndexOfColorLoopPath);
        }
        final String _tmpColorLoopMd5;
        if (_cursor.isNull(_cursorIndexOfColorLoopMd5)) {
          _tmpColorLoopMd5 = null;
        } else {
          _tmpColorLoopMd5 = _cursor.getString(_cursorIndexOfColorLoopMd5);
        }
        final String _tmpColorLoopHorizontalPath;
        if (_cursor.isNull(_cursorIndexOfColorLoopHorizontalPath)) {
          _tmpColorLoopHorizontalPath = null;
        } else {
          _tmpColorLoopHorizontalPath = _cursor.getString(_cursorIndexOfColorLoopHorizontalPath);
        }
        final String _tmpColorLoopHorizontalMd5;
        if (_cursor.isNull(_cursorIndexOfColorLoopHorizontalMd5)) {
          _tmpColorLoopHorizontalMd5 = null;
        } else {
          _tmpColorLoopHorizontalMd5 = _cursor.getString(_cursorIndexOfColorLoopHorizontalMd5);
        }
        final String _tmpMaskLoopPath;
        if (_cursor.isNull(_cursorIndexOfMaskLoopPath)) {
          _tmpMaskLoopPath = null;
        } else {
          _tmpMaskLoopPath = _cursor.getString(_cursorIndexOfMaskLoopPath);
        }
        final String _tmpMaskLoopMd5;
        if (_cursor.isNull(_cursorIndexOfMaskLoopMd5)) {
          _tmpMaskLoopMd5 = null;
        } else {
          _tmpMaskLoopMd5 = _cursor.getString(_cursorIndexOfMaskLoopMd5);
        }
        final String _tmpMaskLoopHorizontalPath;
        if (_cursor.isNull(_cursorIndexOfMaskLoopHorizontalPath)) {
          _tmpMaskLoopHorizontalPath = null;
        } else {
          _tmpMaskLoopHorizontalPath = _cursor.getString(_cursorIndexOfMaskLoopHorizontalPath);
        }
        final String _tmpMaskLoopHorizontalMd5;
        if (_cursor.isNull(_cursorIndexOfMaskLoopHorizontalMd5)) {
          _tmpMaskLoopHorizontalMd5 = null;
        } else {
          _tmpMaskLoopHorizontalMd5 = _cursor.getString(_cursorIndexOfMaskLoopHorizontalMd5);
        }
        final String _tmpMusicPath;
        if (_cursor.isNull(_cursorIndexOfMusicPath)) {
          _tmpMusicPath = null;
        } else {
          _tmpMusicPath = _cursor.getString(_cursorIndexOfMusicPath);
        }
        final String _tmpMusicMd5;
        if (_cursor.isNull(_cursorIndexOfMusicMd5)) {
          _tmpMusicMd5 = null;
        } else {
          _tmpMusicMd5 = _cursor.getString(_cursorIndexOfMusicMd5);
        }
        final boolean _tmpMusicLoop;
        final int _tmp;
        // Any nonzero integer reads as true. A stored 1 gives true, and so would 2. Only 0 gives
        // false.
        _tmp = _cursor.getInt(_cursorIndexOfMusicLoop);
        _tmpMusicLoop = _tmp != 0;
        final boolean _tmpVideoLoop;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVideoLoop);
        _tmpVideoLoop = _tmp_1 != 0;
        final boolean _tmpMResourceDownloaded;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfMResourceDownloaded);
        _tmpMResourceDownloaded = _tmp_2 != 0;
        // The constructor is positional. These 28 arguments must stay in the same order as the
        // Theme constructor's parameters, and that order happens to match the column order of the
        // insert SQL.
        _item = new Theme(_tmpId,_tmpName,_tmpEnName,_tmpLastModified,_tmpPaymentType,_tmpSortOrder,_tmpCover,_tmpColorPath,_tmpColorMd5,_tmpColorHorizontalPath,_tmpColorHorizontalMd5,_tmpMaskPath,_tmpMaskMd5,_tmpMaskHorizontalPath,_tmpMaskHorizontalMd5,_tmpColorLoopPath,_tmpColorLoopMd5,_tmpColorLoopHorizontalPath,_tmpColorLoopHorizontalMd5,_tmpMaskLoopPath,_tmpMaskLoopMd5,_tmpMaskLoopHorizontalPath,_tmpMaskLoopHorizontalMd5,_tmpMusicPath,_tmpMusicMd5,_tmpMusicLoop,_tmpVideoLoop,_tmpMResourceDownloaded);
        _result.add(_item);
      }
      // Returning from inside the try still runs the finally block, so the cursor is closed and
      // the statement released before the caller receives the list.
      return _result;
    } finally {
      _cursor.close();
      // Releasing returns the statement to Room's pool, so it must not be used after this line.
      _statement.release();
    }
  }

  /**
   * Updates a single theme and returns whatever handle() reports for it.
   */
  @Override
  public int updateTheme(Theme theme) {
    // Throws before any work if called on the main thread. No transaction is opened in that case.
    db.assertNotSuspendingTransaction();
    db.assertNotMainThread();
    // The transaction makes the update all-or-nothing. When this runs inside replaceThemes, it
    // becomes nested in the outer transaction.
    db.beginTransaction();
    try {
      // The total starts at 0, so the return value is exactly handle()'s result.
      int _result = 0;
      // handle() returns the number of rows changed: 1 when a row with the theme's id exists, 0
      // when none does. A missing theme therefore gives 0 rather than an exception.
      _result += updateAdapter.handle(theme);
      // Skipped if handle() throws. In that case the exception propagates after the finally runs endTransaction().
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Same query and row mapping as getThemes. Here, though, the mapping runs inside a Callable
   * handed to the invalidation tracker's createLiveData together with the table name "theme".
   */
  @Override
  public LiveData<List<Theme>> observeThemes() {
    // Same SQL as getThemes, so both paths return themes in identical order.
    final String _sql = "SELECT * FROM theme ORDER BY sort_order ASC";
    // Acquired once when observeThemes is called and reused by every run of call(). Unlike
    // getThemes, it is not released after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Naming the "theme" table ties the LiveData to writes on that table: any insert, update or
    // delete there makes it rerun call() and emit a fresh list. The false flag means call() is not
    // wrapped in a transaction.
    return db.getInvalidationTracker().createLiveData(new String[]{"theme"}, false, new Callable<List<Theme>>() {
      @Override
      public List<Theme> call() {
        // Runs again on each recompute, each time with a new cursor over the same reused
        // statement.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "en_name");
          final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified");
          final int _cursorIndexOfPaymentType = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_type");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
          final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
          final int _cursorIndexOfColorPath = CursorUtil.getColumnIndexOrThrow(_cursor, "color_path");
          final int _cursorIndexOfColorMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "color_md5");
          final int _cursorIndexOfColorHorizontalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "color_horizontal_path");
          final int _cursorIndexOfColorHorizontalMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "color_horizontal_md5");
          final int _cursorIndexOfMaskPath = CursorUtil.getColumnIndexOrThrow(_cursor, "mask_path");
          final int _cursorIndexOfMaskMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "mask_md5");
          final int _cursorIndexOfMaskHorizontalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "mask_horizontal_path");
          final int _cursorIndexOfMaskHorizontalMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "mask_horizontal_md5");
          final int _cursorIndexOfColorLoopPath = CursorUtil.getColumnIndexOrThrow(_cursor, "color_loop_path");
          final int _cursorIndexOfColorLoopMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "color_loop_md5");
          final int _cursorIndexOfColorLoopHorizontalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "color_loop_horizontal_path");
          final int _cursorIndexOfColorLoopHorizontalMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "color_loop_horizontal_md5");
          final int _cursorIndexOfMaskLoopPath = CursorUtil.getColumnIndexOrThrow(_cursor, "mask_loop_path");
          final int _cursorIndexOfMaskLoopMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "mask_loop_md5");
          final int _cursorIndexOfMaskLoopHorizontalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "mask_loop_horizontal_path");
          final int _cursorIndexOfMaskLoopHorizontalMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "mask_loop_horizontal_md5");
          final int _cursorIndexOfMusicPath = CursorUtil.getColumnIndexOrThrow(_cursor, "music_path");
          final int _cursorIndexOfMusicMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "music_md5");
          final int _cursorIndexOfMusicLoop = CursorUtil.getColumnIndexOrThrow(_cursor, "is_music_loop");
          final int _cursorIndexOfVideoLoop = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video_loop");
          final int _cursorIndexOfMResourceDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_downloaded");
          // Each run builds a new list, so a list already emitted is not changed by later writes.
          final List<Theme> _result = new ArrayList<Theme>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Theme _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpEnName;
            if (_cursor.isNull(_cursorIndexOfEnName)) {
              _tmpEnName = null;
            } else {
              _tmpEnName = _cursor.getString(_cursorIndexOfEnName);
            }
            final long _tmpLastModified;
            _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
            final int _tmpPaymentType;
            _tmpPaymentType = _cursor.getInt(_cursorIndexOfPaymentType);
            final int _tmpSortOrder;
            _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            final String _tmpCover;
            if (_cursor.isNull(_cursorIndexOfCover)) {
              _tmpCover = null;
            } else {
              _tmpCover = _cursor.getString(_cursorIndexOfCover);
            }
            final String _tmpColorPath;
            if (_cursor.isNull(_cursorIndexOfColorPath)) {
              _tmpColorPath = null;
            } else {
              _tmpColorPath = _cursor.getString(_cursorIndexOfColorPath);
            }
            final String _tmpColorMd5;
            if (_cursor.isNull(_cursorIndexOfColorMd5)) {
              _tmpColorMd5 = null;
            } else {
              _tmpColorMd5 = _cursor.getString(_cursorIndexOfColorMd5);
            }
            final String _tmpColorHorizontalPath;
            if (_cursor.isNull(_cursorIndexOfColorHorizontalPath)) {
              _tmpColorHorizontalPath = null;
            } else {
              _tmpColorHorizontalPath = _cursor.getString(_cursorIndexOfColorHorizontalPath);
            }
            final String _tmpColorHorizontalMd5;
            if (_cursor.isNull(_cursorIndexOfColorHorizontalMd5)) {
              _tmpColorHorizontalMd5 = null;
            } else {
              _tmpColorHorizontalMd5 = _cursor.getString(_cursorIndexOfColorHorizontalMd5);
            }
            final String _tmpMaskPath;
            if (_cursor.isNull(_cursorIndexOfMaskPath)) {
              _tmpMaskPath = null;
            } else {
              _tmpMaskPath = _cursor.getString(_cursorIndexOfMaskPath);
            }
            final String _tmpMaskMd5;
            if (_cursor.isNull(_cursorIndexOfMaskMd5)) {
              _tmpMaskMd5 = null;
            } else {
              _tmpMaskMd5 = _cursor.getString(_cursorIndexOfMaskMd5);
            }
            final String _tmpMaskHorizontalPath;
            if (_cursor.isNull(_cursorIndexOfMaskHorizontalPath)) {
              _tmpMaskHorizontalPath = null;
            } else {
              _tmpMaskHorizontalPath = _cursor.getString(_cursorIndexOfMaskHorizontalPath);
            }
            final String _tmpMaskHorizontalMd5;
            if (_cursor.isNull(_cursorIndexOfMaskHorizontalMd5)) {
              _tmpMaskHorizontalMd5 = null;
            } else {
              _tmpMaskHorizontalMd5 = _cursor.getString(_cursorIndexOfMaskHorizontalMd5);
            }
            final String _tmpColorLoopPath;
            if (_cursor.isNull(_cursorIndexOfColorLoopPath)) {
              _tmpColorLoopPath = null;
            } else {
              _tmpColorLoopPath = _cursor.getString(_cursorIndexOfColorLoopPath);
            }
            final String _tmpColorLoopMd5;
            if (_cursor.isNull(_cursorIndexOfColorLoopMd5)) {
              _tmpColorLoopMd5 = null;
            } else {
              _tmpColorLoopMd5 = _cursor.getString(_cursorIndexOfColorLoopMd5);
            }
            final String _tmpColorLoopHorizontalPath;
            if (_cursor.isNull(_cursorIndexOfColorLoopHorizontalPath)) {
              _tmpColorLoopHorizontalPath = null;
            } else {
              _tmpColorLoopHorizontalPath = _cursor.getString(_cursorIndexOfColorLoopHorizontalPath);
            }
            final String _tmpColorLoopHorizontalMd5;
            if (_cursor.isNull(_cursorIndexOfColorLoopHorizontalMd5)) {
              _tmpColorLoopHorizontalMd5 = null;
            } else {
              _tmpColorLoopHorizontalMd5 = _cursor.getString(_cursorIndexOfColorLoopHorizontalMd5);
            }
            final String _tmpMaskLoopPath;
            if (_cursor.isNull(_cursorIndexOfMaskLoopPath)) {
              _tmpMaskLoopPath = null;
            } else {
              _tmpMaskLoopPath = _cursor.getString(_cursorIndexOfMaskLoopPath);
            }
            final String _tmpMaskLoopMd5;
            if (_cursor.isNull(_cursorIndexOfMaskLoopMd5)) {
              _tmpMaskLoopMd5 = null;
            } else {
              _tmpMaskLoopMd5 = _cursor.getString(_cursorIndexOfMaskLoopMd5);
            }
            final String _tmpMaskLoopHorizontalPath;
            if (_cursor.isNull(_cursorIndexOfMaskLoopHorizontalPath)) {
              _tmpMaskLoopHorizontalPath = null;
            } else {
              _tmpMaskLoopHorizontalPath = _cursor.getString(_cursorIndexOfMaskLoopHorizontalPath);
            }
            final String _tmpMaskLoopHorizontalMd5;
            if (_cursor.isNull(_cursorIndexOfMaskLoopHorizontalMd5)) {
              _tmpMaskLoopHorizontalMd5 = null;
            } else {
              _tmpMaskLoopHorizontalMd5 = _cursor.getString(_cursorIndexOfMaskLoopHorizontalMd5);
            }
            final String _tmpMusicPath;
            if (_cursor.isNull(_cursorIndexOfMusicPath)) {
              _tmpMusicPath = null;
            } else {
              _tmpMusicPath = _cursor.getString(_cursorIndexOfMusicPath);
            }
            final String _tmpMusicMd5;
            if (_cursor.isNull(_cursorIndexOfMusicMd5)) {
              _tmpMusicMd5 = null;
            } else {
              _tmpMusicMd5 = _cursor.getString(_cursorIndexOfMusicMd5);
            }
            final boolean _tmpMusicLoop;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfMusicLoop);
            _tmpMusicLoop = _tmp != 0;
            final boolean _tmpVideoLoop;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfVideoLoop);
            _tmpVideoLoop = _tmp_1 != 0;
            final boolean _tmpMResourceDownloaded;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfMResourceDownloaded);
            _tmpMResourceDownloaded = _tmp_2 != 0;
            // Same positional mapping as in getThemes. A schema or constructor change has to be
            // made in both places.
            _item = new Theme(_tmpId,_tmpName,_tmpEnName,_tmpLastModified,_tmpPaymentType,_tmpSortOrder,_tmpCover,_tmpColorPath,_tmpColorMd5,_tmpColorHorizontalPath,_tmpColorHorizontalMd5,_tmpMaskPath,_tmpMaskMd5,_tmpMaskHorizontalPath,_tmpMaskHorizontalMd5,_tmpColorLoopPath,_tmpColorLoopMd5,_tmpColorLoopHorizontalPath,_tmpColorLoopHorizontalMd5,_tmpMaskLoopPath,_tmpMaskLoopMd5,_tmpMaskLoopHorizontalPath,_tmpMaskLoopHorizontalMd5,_tmpMusicPath,_tmpMusicMd5,_tmpMusicLoop,_tmpVideoLoop,_tmpMResourceDownloaded);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement must stay open for the next recompute.
          _cursor.close();
        }
      }

      // The query is released only once the observing callable is collected.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public long[] insertThemes(List<Theme> themes) {
    db.assertNotSuspendingTransaction();
    db.assertNotMainThread();
    // Opens a transaction so that all rows in the batch are written together: if any insert
    // throws, none of them are kept.
    db.beginTransaction();
    try {
      // One statement is acquired once and rebound for every theme; slot i of the result holds
      // the row id of the i-th theme, in iteration order.
      final long[] _result = insertionAdapter.insertAndReturnIdsArray(themes);
      // Reached only after every theme was inserted and its id collected.
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void replaceThemes(List<Theme> insertThemes, List<Theme> updateThemes, List<Theme> deleteThemes) {
    db.assertNotMainThread();
    // The outer transaction spans all three steps. The nested transactions opened by the called
    // methods only commit when this outer one ends successfully, so a failure in any step leaves
    // the table as it was before the call.
    db.beginTransaction();
    try {
      // An empty list is skipped entirely, so no nested transaction is opened for it.
      if (!insertThemes.isEmpty()) {
        insertThemes(insertThemes);
      }
      if (!updateThemes.isEmpty()) {
        // Updates run after inserts, so an update for a theme that was just inserted in the same
        // call finds its row.
        updateThemes(updateThemes);
      }
      if (!deleteThemes.isEmpty()) {
        // Deletes run last, after any insert or update of the same id.
        deleteThemes(deleteThemes);
      }
      // Reached only if all three steps returned normally. An exception from any step skips this
      // line, while endTransaction() still runs.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Deletes each theme by its id inside one transaction, so either all listed rows are removed or
   * none are. No count is returned, so themes that had no stored row go unreported.
   */
  public void deleteThemes(List<Theme> themes) {
    db.assertNotSuspendingTransaction();
    db.assertNotMainThread();
    db.beginTransaction();
    try {
      // handleMultiple() binds and executes the delete once for each theme, in list order.
      deletionAdapter.handleMultiple(themes);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Updates every theme in the list and returns the count that handleMultiple() reports for the batch. With an
   * empty list, that count is added to 0.
   */
  public int updateThemes(List<Theme> themes) {
    db.assertNotSuspendingTransaction();
    db.assertNotMainThread();
    db.beginTransaction();
    try {
      int _result = 0;
      // handleMultiple() adds up the rows changed for each theme. For a list of 3 themes where
      // only 2 ids are stored, the result is 2.
      _result += updateAdapter.handleMultiple(themes);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * The theme's place in sort order (themes are equal by id), or -1 when it is not stored.
   */
  @Override
  public int indexOf(Theme target) {
    // Runs the full ordered query on every call and then searches the result with List.indexOf,
    // which compares using Theme's equals method. The position is the rank by sort_order, not the
    // sort_order value itself: with stored sort orders 5, 1 and 3, the list is ordered 1, 3, 5, so
    // the theme with sort_order 5 is at index 2.
    return getThemes().indexOf(target);
  }
}
