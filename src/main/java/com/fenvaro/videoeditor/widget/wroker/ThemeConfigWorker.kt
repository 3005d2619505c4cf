/*
 * Synchronises the locally stored theme list with the server as a WorkManager job, using a
 * conditional request keyed on the Last-Modified value kept in DataStore. A 304 leaves everything
 * as it is. Otherwise an empty database takes the server list as it stands, while a filled one is
 * compared by id into inserts, changes and removals and written in one DAO call. The new
 * Last-Modified value is saved only after that write, so any failure before it makes the next run
 * fetch the full list again.
 */
package com.fenvaro.videoeditor.widget.wroker

import android.content.Context
import android.text.TextUtils
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.work.Worker
import androidx.work.WorkerParameters
import datastore.dataStore
import app.network.ApiClient
import com.fenvaro.videoeditor.db.ThemeDb
import com.fenvaro.videoeditor.vo.Theme
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class ThemeConfigWorker(private val mContext: Context, mWorkerParameters: WorkerParameters
) : Worker(mContext, mWorkerParameters) {
    private val themeDbLazy by lazy {
        ThemeDb.getInstance(mContext)
    }

    override fun doWork(): Result {
        val header: MutableMap<String, String> = HashMap()
        header["Content-Type"] = "application/json;charset=utf-8"
        header["Accept"] = "application/json"
        val lastModifiedFlow = mContext.dataStore.data.map { preferences ->
            preferences[stringPreferencesKey("theme_last_modified")] ?: ""
        }
        // doWork runs synchronously on a background thread, so the stored value is read once by
        // blocking; an unset key yields no If-Modified-Since header.
        val lastModified = runBlocking {
            lastModifiedFlow.first()
        }

        if (!TextUtils.isEmpty(lastModified)) {
            header["If-Modified-Since"] = lastModified
        }
        try {
            val response = ApiClient.getApiService()
                .getThemes(headerMap = header)
                .execute()
            // 304 Not Modified means the stored themes are current, so neither the database nor
            // the saved timestamp changes.
            if (response.code() == 304) {
                return Result.success()
            }

            if (!response.isSuccessful) {
                // Any other non-2xx status lets WorkManager run the job again later, whereas a
                // missing body fails it for good.
                return Result.retry()
            }
            val resultBody = response.body() ?: return Result.failure()
            val themeDao = getThemeDb().getThemeDao()
            val savedThemes = themeDao.getThemes().orEmpty()
            if (savedThemes.isEmpty()) {
                // On a first sync the theme with id 100 is stored as already downloaded.
                val first: Theme = resultBody.themes[0]
                if (first.id == 100L) {
                    first.mResourceDownloaded = true
                }

                themeDao.insertThemes(resultBody.themes)
            } else {

                //1. insert list
                //2. modify list
                //3. remove
                val id2Theme: MutableMap<Long?, Theme> = HashMap()
                for (theme in savedThemes) {
                    id2Theme[theme.id] = theme
                }

                val insertThemes: MutableList<Theme> = ArrayList()
                val modifyThemes: MutableList<Theme> = ArrayList()
                val removeThemes: MutableList<Theme> = ArrayList()

                for (dbTheme in resultBody.themes) {
                    val saved = id2Theme[dbTheme.id]
                    if (null == saved) {
                        insertThemes.add(dbTheme)
                        continue
                    }
                    // Only themes with a new lastModified are rewritten; unchanged ones are left
                    // as they are. The downloaded flag carries over only when all five checksums
                    // match and the saved copy was downloaded, e.g. a new timestamp with the same
                    // assets keeps it true.
                    if (saved.lastModified != dbTheme.lastModified) {
                        if (dbTheme.id == 100L) {
                            dbTheme.mResourceDownloaded = true
                        } else if (TextUtils.equals(dbTheme.maskMd5, saved.maskMd5) && TextUtils.equals(
                                dbTheme.colorMd5, saved.colorMd5
                            )
                            && TextUtils.equals(
                                dbTheme.maskLoopMd5, saved.maskLoopMd5
                            ) && TextUtils.equals(dbTheme.colorLoopMd5, saved.colorLoopMd5) && TextUtils.equals(
                                dbTheme.musicMd5, saved.musicMd5
                            )
                            && saved.mResourceDownloaded
                        ) {
                            dbTheme.mResourceDownloaded = true
                        }
                        modifyThemes.add(dbTheme)
                    }
                    id2Theme.remove(dbTheme.id)
                }

                removeThemes.addAll(id2Theme.values)
                themeDao.replaceThemes(insertThemes, modifyThemes, removeThemes)

                if (modifyThemes.isEmpty()) {
                }
            }

            // Read after the database write, so a stored timestamp always belongs to data that was
            // saved.
            val lastModifiedInHeader = response.headers()["last-modified"]
            if (lastModifiedInHeader != null) {
                // The DataStore write runs on its own, and the worker reports success without
                // waiting for it.
                GlobalScope.launch {
                    mContext.dataStore.edit { settings ->
                        settings[stringPreferencesKey("theme_last_modified")] =
                            lastModifiedInHeader
                    }
                }
            }
            return Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            return Result.failure()
        }
    }

    /**
     * The database is opened lazily, only once a response actually needs to be written.
     */
    private fun getThemeDb(): ThemeDb {
        return themeDbLazy
    }
}
