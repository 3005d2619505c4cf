/*
 * Builds a LiveData that queries the MediaStore for music tracks between 10 seconds and 5 minutes
 * long, sorted by title and then artist. It keeps only rows whose MIME type is audio/mpeg, whose
 * file exists and whose extension is mp3, and turns each into an Audio. If any step throws, the
 * list gathered so far is emitted.
 */
package app.mediastore

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.fenvaro.videoeditor.vo.Audio
import java.io.File
import java.util.concurrent.TimeUnit

internal fun EditorRepository.localAudioList(): LiveData<List<Audio>> = liveData {

    val localAudioList = mutableListOf<Audio>()
    try {
        val resolver = application.contentResolver
        val selection = "${MediaStore.Audio.Media.IS_MUSIC} = ? AND ${MediaStore.Audio.Media.DURATION} >= ?" +
                " AND ${MediaStore.Audio.Media.DURATION} <= ?"
        // The DURATION bounds are in milliseconds, 10000 and 300000, and IS_MUSIC must be 1.
        val selectionArgs = arrayOf("1", TimeUnit.MILLISECONDS.convert(10L, TimeUnit.SECONDS).toString(), TimeUnit.MILLISECONDS.convert(5L, TimeUnit.MINUTES).toString())
        val sortOrder = MediaStore.Audio.Media.TITLE + " ASC, " + MediaStore.Audio.Media.ARTIST + " ASC"
        val cursor = resolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.MIME_TYPE
                ), selection, selectionArgs, sortOrder
        )
        // A null cursor skips reading, and the empty list is emitted below.
        if (cursor != null) {
            try {
            // An empty result returns false here, so the loop never runs.
            if (cursor.moveToFirst()) {
                val idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID)
                val titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)
                val artistIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)
                val durationIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)
                val pathIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA)
                val albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)
                val mimeTypeIndex = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)
                do {
                    val mimeType = cursor.getString(mimeTypeIndex)
                    val path = cursor.getString(pathIndex)
                    val file = File(path)
                    // The MIME type and the file extension are both checked, so an mpeg file with
                    // another extension is dropped.
                    if (TextUtils.equals(mimeType, "audio/mpeg") && file.exists()) {
                        if (TextUtils.equals(file.extension, "mp3")) {
                            val id = cursor.getLong(idIndex)
                            val title = cursor.getString(titleIndex)
                            val artist = cursor.getString(artistIndex)
                            val duration = cursor.getLong(durationIndex)
                            val albumId = cursor.getLong(albumIdIndex)
                            val albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId)
                            // The cursor duration is multiplied by 1000 and passed in two
                            // positions, both the duration and the later end value.
                            localAudioList.add(Audio(id, title, albumArtUri.toString(), duration * 1000, artist, "", null, path, 0f, 0L, 0, 0L, duration * 1000, 0))
                        }
                    }
                } while (cursor.moveToNext())
            }
            } finally {
                // The cursor is closed even if reading throws; the exception then reaches the
                // outer catch.
                cursor.close()
            }
            emit(localAudioList)
        }
        emit(localAudioList)
    } catch (e: Exception) {
        // Rows read before the failure are still emitted.
        emit(localAudioList)
    }
}
