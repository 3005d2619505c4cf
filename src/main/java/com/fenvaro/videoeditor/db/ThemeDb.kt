/*
 * Opens one shared Room database file named "theme" and exposes its DAO. getInstance builds it
 * lazily, using double-checked locking over a volatile field, and registers the version 1 to 2
 * migration, which adds ten columns to the theme table in one transaction.
 */
package com.fenvaro.videoeditor.db

import android.content.Context

import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import app.theme.ThemeRepository

/**
 * Using Room DB
 */
abstract class ThemeDb : RoomDatabase() {

    abstract fun getThemeDao(): ThemeRepository

    companion object {
        /**
         * A write from one thread becomes visible to the unlocked first check in getInstance.
         */
        @Volatile
        private var instance: ThemeDb? = null

        fun getInstance(context: Context) = instance ?: synchronized(this) {
            // Checked again inside the lock, because another thread may have built the instance
            // while this one waited; without this check, two databases could be opened.
            instance
                ?: Room.databaseBuilder(
                    context,
                    ThemeDb::class.java,
                    "theme"
                ).addMigrations(
                    MIGRATION_1_2
                ).build().also { instance = it }
        }

        /**
         * Room applies this only when opening a file whose stored version is 1 and whose target is
         * 2.
         */
        val MIGRATION_1_2 = object :
            Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Any failing statement is printed and rethrown, and later ALTERs are skipped.
                try {

                    // With every ALTER inside one transaction, a failing statement leaves none of
                    // the new columns added.
                    database.beginTransaction()

                    // Version 2 adds the horizontal and loop columns to the theme table
                    database.execSQL("ALTER TABLE theme ADD COLUMN color_horizontal_path TEXT NOT NULL DEFAULT ''")
                    database.execSQL("ALTER TABLE theme ADD COLUMN color_horizontal_md5 TEXT NOT NULL DEFAULT ''")
                    database.execSQL("ALTER TABLE theme ADD COLUMN mask_horizontal_path TEXT NOT NULL DEFAULT ''")
                    database.execSQL("ALTER TABLE theme ADD COLUMN mask_horizontal_md5 TEXT NOT NULL DEFAULT ''")
                    database.execSQL("ALTER TABLE theme ADD COLUMN color_loop_horizontal_path TEXT NOT NULL DEFAULT ''")
                    database.execSQL("ALTER TABLE theme ADD COLUMN color_loop_horizontal_md5 TEXT NOT NULL DEFAULT ''")
                    database.execSQL("ALTER TABLE theme ADD COLUMN mask_loop_horizontal_path TEXT NOT NULL DEFAULT ''")
                    database.execSQL("ALTER TABLE theme ADD COLUMN mask_loop_horizontal_md5 TEXT NOT NULL DEFAULT ''")
                    // Existing rows get 1 for both loop flags, so they read as looping, while the
                    // path and md5 columns default to empty text.
                    database.execSQL("ALTER TABLE theme ADD COLUMN is_music_loop INTEGER NOT NULL DEFAULT 1")
                    database.execSQL("ALTER TABLE theme ADD COLUMN is_video_loop INTEGER NOT NULL DEFAULT 1")
                    database.setTransactionSuccessful()
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw e
                } finally {
                    // If setTransactionSuccessful was not reached, ending the transaction rolls
                    // back every ALTER already run.
                    database.endTransaction()
                }
            }
        }
    }
}
