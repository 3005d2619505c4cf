/*
 * Declares the Room database over six entity tables (plain, featured and cache image and video
 * items), with MediaDao as its single access point for queries.
 */
package com.fenvaro.photos.gallery.data.db

import androidx.room.Database
import com.fenvaro.photos.gallery.data.bean.CacheImageItem
import com.fenvaro.photos.gallery.data.bean.CacheVideoItem
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import androidx.room.RoomDatabase
import data.dao.MediaDao

/**
 * Schema version is 4 with export off, so changing any listed entity requires raising the version
 * before Room will open the database.
 */
@Database(
    entities = [ImageItem::class, VideoItem::class, FeaturedImageItem::class, FeaturedVideoItem::class,
        CacheImageItem::class, CacheVideoItem::class],
    version = 4,
    exportSchema = false
)
abstract class AppMediaDatabase : RoomDatabase() {
    abstract fun getMediaDao(): MediaDao
}
