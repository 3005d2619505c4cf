// Stand-in for the device's MediaStore provider: serves the images and videos of one folder (system property "glitch.media.dir").
package mediastore

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.util.Locale

/**
 * Answers MediaStore queries of the image and video collections (and their rows) from the files
 * of a folder: each file is a row with its path, name, folder, dates, size and, where Android can
 * read them, its dimensions and duration. Deleting a row deletes its file. Register it for the
 * authority "media", e.g. with Robolectric.setupContentProvider(FolderMediaProvider::class.java,
 * "media"), and name the folder in the system property "glitch.media.dir".
 */
class FolderMediaProvider : ContentProvider() {

    private val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        for (volume in listOf("external", "external_primary")) {
            addURI(MediaStore.AUTHORITY, "$volume/images/media", IMAGES)
            addURI(MediaStore.AUTHORITY, "$volume/images/media/#", IMAGE_ROW)
            addURI(MediaStore.AUTHORITY, "$volume/video/media", VIDEOS)
            addURI(MediaStore.AUTHORITY, "$volume/video/media/#", VIDEO_ROW)
        }
    }

    override fun onCreate(): Boolean = true

    private fun folder(): File? = System.getProperty(FOLDER_PROPERTY)?.let { File(it) }?.takeIf { it.isDirectory }

    /** The folder's files of one kind, newest first; a row's id is its position in name order plus 1. */
    private fun files(video: Boolean): List<Pair<Int, File>> {
        val all = folder()?.listFiles()?.filter { it.isFile }?.sortedBy { it.name } ?: return emptyList()
        return all.mapIndexed { index, file -> (index + 1) to file }
            .filter { (_, file) -> isVideo(file) == video && mimeType(file) != null }
            .sortedWith(compareByDescending<Pair<Int, File>> { it.second.lastModified() }.thenByDescending { it.first })
    }

    private fun isVideo(file: File): Boolean = mimeType(file)?.startsWith("video/") == true

    private fun mimeType(file: File): String? = when (file.extension.lowercase(Locale.ROOT)) {
        "jpg", "jpeg" -> "image/jpeg"
        "png" -> "image/png"
        "gif" -> "image/gif"
        "webp" -> "image/webp"
        "mp4" -> "video/mp4"
        "3gp" -> "video/3gpp"
        "webm" -> "video/webm"
        "mkv" -> "video/x-matroska"
        else -> null
    }

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? {
        val match = matcher.match(uri)
        if (match == UriMatcher.NO_MATCH) return null
        val video = match == VIDEOS || match == VIDEO_ROW
        val rowId = if (match == IMAGE_ROW || match == VIDEO_ROW) ContentUris.parseId(uri).toInt() else null
        val columns = projection?.map { it }?.toTypedArray() ?: ALL_COLUMNS
        val cursor = MatrixCursor(columns)
        for ((id, file) in files(video)) {
            if (rowId != null && id != rowId) continue
            val values = describe(id, file, video)
            cursor.addRow(columns.map { values[it] })
        }
        return cursor
    }

    private fun describe(id: Int, file: File, video: Boolean): Map<String, Any?> {
        var width = 0
        var height = 0
        var duration = 0L
        if (video) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(file.path)
                width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0
                height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
            } catch (e: RuntimeException) {
                // An unreadable video keeps 0 for its size and duration.
            } finally {
                retriever.release()
            }
        } else {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.path, options)
            width = maxOf(options.outWidth, 0)
            height = maxOf(options.outHeight, 0)
        }
        val parent = file.parentFile
        val modified = file.lastModified()
        return mapOf(
            MediaStore.MediaColumns._ID to id,
            MediaStore.MediaColumns.DATA to file.path,
            MediaStore.MediaColumns.DISPLAY_NAME to file.name,
            MediaStore.MediaColumns.TITLE to file.nameWithoutExtension,
            MediaStore.MediaColumns.MIME_TYPE to mimeType(file),
            MediaStore.MediaColumns.BUCKET_ID to (parent?.path?.lowercase(Locale.ROOT)?.hashCode() ?: 0),
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME to parent?.name,
            MediaStore.MediaColumns.DATE_TAKEN to modified,
            MediaStore.MediaColumns.DATE_ADDED to modified / 1000,
            MediaStore.MediaColumns.DATE_MODIFIED to modified / 1000,
            MediaStore.MediaColumns.SIZE to file.length(),
            MediaStore.MediaColumns.WIDTH to width,
            MediaStore.MediaColumns.HEIGHT to height,
            MediaStore.MediaColumns.ORIENTATION to 0,
            MediaStore.MediaColumns.DURATION to duration,
            MediaStore.Video.VideoColumns.RESOLUTION to if (video) "${width}x$height" else null,
            MediaStore.MediaColumns.IS_TRASHED to 0,
            MediaStore.MediaColumns.DATE_EXPIRES to 0,
            MediaStore.Images.ImageColumns.LATITUDE to 0.0,
            MediaStore.Images.ImageColumns.LONGITUDE to 0.0,
        )
    }

    override fun getType(uri: Uri): String? = when (matcher.match(uri)) {
        IMAGES -> "vnd.android.cursor.dir/image"
        VIDEOS -> "vnd.android.cursor.dir/video"
        IMAGE_ROW, VIDEO_ROW -> "vnd.android.cursor.item/media"
        else -> null
    }

    /** Rows are the folder's files: nothing is added through the provider. */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    /** Deleting a row (or the rows whose _id is the first argument) deletes their files. */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val match = matcher.match(uri)
        if (match == UriMatcher.NO_MATCH) return 0
        val video = match == VIDEOS || match == VIDEO_ROW
        val rowId = when {
            match == IMAGE_ROW || match == VIDEO_ROW -> ContentUris.parseId(uri).toInt()
            selection?.replace(" ", "") == "_id=?" -> selectionArgs?.firstOrNull()?.toIntOrNull()
            else -> null
        } ?: return 0
        return files(video).count { (id, file) -> id == rowId && file.delete() }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        const val FOLDER_PROPERTY = "glitch.media.dir"
        private const val IMAGES = 1
        private const val IMAGE_ROW = 2
        private const val VIDEOS = 3
        private const val VIDEO_ROW = 4

        private val ALL_COLUMNS = arrayOf(
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_TAKEN,
            MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
        )
    }
}
