package com.fenvaro.videoeditor.db;

import android.content.Context;

import androidx.room.d_2;

import app.theme.ThemeDaoImpl;
import app.theme.ThemeRepository;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.db.t_2;

/**
 * Builds the SQLite open helper for the single theme table. It creates the schema, validates it on
 * open and reports Room's identity hashes.
 */
public final class ThemeDb_Impl extends ThemeDb {
    public volatile ThemeRepository themeDao;

    @Override
    public p1.b_2 d(androidx.room.a_2 config) {
        // Schema version 2. The first hash after the callback must equal the one written into
        // room_master_table below, or Room treats the schema as changed.
        final androidx.room.e_2 _openCallback = new androidx.room.e_2(config, new androidx.room.e_2.a_2(2) {
            public void a(p1.a_2 _db) {
                // Must match the column map in g() exactly: names, types, NOT NULL and primary
                // key. Any drift makes validation fail on open.
                _db.j("CREATE TABLE IF NOT EXISTS `theme` (`_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `en_name` TEXT NOT NULL, `last_modified` INTEGER NOT NULL, `payment_type` INTEGER NOT NULL, `sort_order` INTEGER NOT NULL, `cover` TEXT NOT NULL, `color_path` TEXT NOT NULL, `color_md5` TEXT NOT NULL, `color_horizontal_path` TEXT NOT NULL, `color_horizontal_md5` TEXT NOT NULL, `mask_path` TEXT NOT NULL, `mask_md5` TEXT NOT NULL, `mask_horizontal_path` TEXT NOT NULL, `mask_horizontal_md5` TEXT NOT NULL, `color_loop_path` TEXT NOT NULL, `color_loop_md5` TEXT NOT NULL, `color_loop_horizontal_path` TEXT NOT NULL, `color_loop_horizontal_md5` TEXT NOT NULL, `mask_loop_path` TEXT NOT NULL, `mask_loop_md5` TEXT NOT NULL, `mask_loop_horizontal_path` TEXT NOT NULL, `mask_loop_horizontal_md5` TEXT NOT NULL, `music_path` TEXT NOT NULL, `music_md5` TEXT NOT NULL, `is_music_loop` INTEGER NOT NULL, `is_video_loop` INTEGER NOT NULL, `resource_downloaded` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
                _db.j("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Room keeps one row with id 42. INSERT OR REPLACE overwrites it instead of adding
                // a duplicate.
                _db.j("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c11275306d532f465ccc77de15af5cfa')");
            }

            public void b(p1.a_2 _db) {
                // Drops the theme table and every stored row. The loop below only checks that
                // callbacks are non-null and never invokes them.
                _db.j("DROP TABLE IF EXISTS `theme`");
                if (ThemeDb_Impl.this.h != null) {
                    int _size = ThemeDb_Impl.this.h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        // Registered callbacks must not be null
                        Objects.requireNonNull(ThemeDb_Impl.this.h.get(_i));
                    }
                }
            }

            public void c(p1.a_2 _db) {
                if (ThemeDb_Impl.this.h != null) {
                    int _size = ThemeDb_Impl.this.h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        // Registered callbacks must not be null
                        Objects.requireNonNull(ThemeDb_Impl.this.h.get(_i));
                    }
                }
            }

            public void d(p1.a_2 _db) {
                // Assigned before i(_db) and the callbacks run, so anything they trigger sees the
                // opened database.
                ThemeDb_Impl.this.a = _db;
                ThemeDb_Impl.this.i(_db);
                if (ThemeDb_Impl.this.h != null) {
                    int _size = ThemeDb_Impl.this.h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((d_2.b_2)ThemeDb_Impl.this.h.get(_i)).a(_db);
                    }
                }
            }

            public void e(p1.a_2 _db) {
            }

            public void f(p1.a_2 _db) {
                n1.c_2.a(_db);
            }

            public androidx.room.e_2.b_2 g(p1.a_2 _db) {
                // Capacity 28 equals the column count: 7 scalar columns, 9 path/md5 pairs (18) and
                // 3 flags.
                final HashMap<String, n1.e_2.a_2> _columnsTheme = new HashMap(28);
                // The 1 here is _id's primary key position. Every other column passes 0.
                _columnsTheme.put("_id", new n1.e_2.a_2("_id", "INTEGER", true, 1, null, 1));
                _columnsTheme.put("name", new n1.e_2.a_2("name", "TEXT", true, 0, null, 1));
                _columnsTheme.put("en_name", new n1.e_2.a_2("en_name", "TEXT", true, 0, null, 1));
                _columnsTheme.put("last_modified", new n1.e_2.a_2("last_modified", "INTEGER", true, 0, null, 1));
                _columnsTheme.put("payment_type", new n1.e_2.a_2("payment_type", "INTEGER", true, 0, null, 1));
                _columnsTheme.put("sort_order", new n1.e_2.a_2("sort_order", "INTEGER", true, 0, null, 1));
                _columnsTheme.put("cover", new n1.e_2.a_2("cover", "TEXT", true, 0, null, 1));
                _columnsTheme.put("color_path", new n1.e_2.a_2("color_path", "TEXT", true, 0, null, 1));
                _columnsTheme.put("color_md5", new n1.e_2.a_2("color_md5", "TEXT", true, 0, null, 1));
                _columnsTheme.put("color_horizontal_path", new n1.e_2.a_2("color_horizontal_path", "TEXT", true, 0, null, 1));
                _columnsTheme.put("color_horizontal_md5", new n1.e_2.a_2("color_horizontal_md5", "TEXT", true, 0, null, 1));
                _columnsTheme.put("mask_path", new n1.e_2.a_2("mask_path", "TEXT", true, 0, null, 1));
                _columnsTheme.put("mask_md5", new n1.e_2.a_2("mask_md5", "TEXT", true, 0, null, 1));
                _columnsTheme.put("mask_horizontal_path", new n1.e_2.a_2("mask_horizontal_path", "TEXT", true, 0, null, 1));
                _columnsTheme.put("mask_horizontal_md5", new n1.e_2.a_2("mask_horizontal_md5", "TEXT", true, 0, null, 1));
                _columnsTheme.put("color_loop_path", new n1.e_2.a_2("color_loop_path", "TEXT", true, 0, null, 1));
                _columnsTheme.put("color_loop_md5", new n1.e_2.a_2("color_loop_md5", "TEXT", true, 0, null, 1));
                _columnsTheme.put("color_loop_horizontal_path", new n1.e_2.a_2("color_loop_horizontal_path", "TEXT", true, 0, null, 1));
                _columnsTheme.put("color_loop_horizontal_md5", new n1.e_2.a_2("color_loop_horizontal_md5", "TEXT", true, 0, null, 1));
                _columnsTheme.put("mask_loop_path", new n1.e_2.a_2("mask_loop_path", "TEXT", true, 0, null, 1));
                _columnsTheme.put("mask_loop_md5", new n1.e_2.a_2("mask_loop_md5", "TEXT", true, 0, null, 1));
                _columnsTheme.put("mask_loop_horizontal_path", new n1.e_2.a_2("mask_loop_horizontal_path", "TEXT", true, 0, null, 1));
                _columnsTheme.put("mask_loop_horizontal_md5", new n1.e_2.a_2("mask_loop_horizontal_md5", "TEXT", true, 0, null, 1));
                _columnsTheme.put("music_path", new n1.e_2.a_2("music_path", "TEXT", true, 0, null, 1));
                _columnsTheme.put("music_md5", new n1.e_2.a_2("music_md5", "TEXT", true, 0, null, 1));
                _columnsTheme.put("is_music_loop", new n1.e_2.a_2("is_music_loop", "INTEGER", true, 0, null, 1));
                _columnsTheme.put("is_video_loop", new n1.e_2.a_2("is_video_loop", "INTEGER", true, 0, null, 1));
                _columnsTheme.put("resource_downloaded", new n1.e_2.a_2("resource_downloaded", "INTEGER", true, 0, null, 1));
                final HashSet _foreignKeysTheme = new HashSet(0);
                final HashSet<n1.e_2.d_2> _indicesTheme = new HashSet(0);
                final n1.e_2 _infoTheme = new n1.e_2("theme", _columnsTheme, _foreignKeysTheme, _indicesTheme);
                final n1.e_2 _existingTheme = n1.e_2.a(_db, "theme");
                // A mismatch is returned as a failed result carrying the expected and found
                // schemas. No exception is thrown here.
                if (!_infoTheme.equals(_existingTheme)) {
                    return new androidx.room.e_2.b_2(false, "theme(com.fenvaro.videoeditor.vo.Theme).\n Expected:\n" + _infoTheme + "\n" + " Found:\n" + _existingTheme);
                }
                return new androidx.room.e_2.b_2(true, null);
            }
        }, "c11275306d532f465ccc77de15af5cfa", "b46c8d675199b84378a415ad2c905cdf");
        final Context _context = config.b;
        final String _name = config.c;
        // The callback above is built first, but nothing is opened before this check throws.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final p1.b_2.b_3 _sqliteConfig = new p1.b_2.b_3(_context, _name, _openCallback, false);
        final p1.b_2 _helper = config.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    public t_2 c() {
        final HashMap<String, String> _shadowTablesMap = new HashMap(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap(0);
        // No shadow tables or views, so "theme" is the only table tracked for changes.
        return new t_2(this, _shadowTablesMap, _viewTables, "theme");
    }

    @Override
    public ThemeRepository getThemeDao() {
        // Double-checked locking. The field is volatile so another thread never sees a partly
        // built ThemeDaoImpl, and only one is created per database.
        if (themeDao != null) {
            return themeDao;
        } else {
            synchronized(this) {
                if(themeDao == null) {
                    themeDao = new ThemeDaoImpl(this);
                }
                return themeDao;
            }
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> e() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap();
        // ThemeRepository needs no type converters.
        _typeConvertersMap.put(ThemeRepository.class, Collections.emptyList());
        return _typeConvertersMap;
    }
}
