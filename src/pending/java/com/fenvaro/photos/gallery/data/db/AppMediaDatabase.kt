package com.fenvaro.photos.gallery.data.db

import androidx.room.RoomDatabase
import data.dao.MediaDao

/**
 * Room generates the implementation, including the body of getMediaDao.
 */
abstract class AppMediaDatabase : RoomDatabase() {
    abstract fun getMediaDao(): MediaDao
}
