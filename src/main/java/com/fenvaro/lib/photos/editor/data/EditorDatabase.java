/*
 * Room database declaration that exposes a single BackgroundDao accessor.
 */
package com.fenvaro.lib.photos.editor.data;

import androidx.room.RoomDatabase;

import dao.BackgroundDao;

public abstract class EditorDatabase extends RoomDatabase {
    public abstract BackgroundDao getBackgroundDao();
}
