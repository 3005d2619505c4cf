/*
 * An image entity with its own Room table that works on the file path directly. URIs are built
 * from the file, sharing goes through FileProvider, and deletion removes the file instead of using
 * the resolver. A null path gives null URIs and a failed delete.
 */
package com.fenvaro.photos.gallery.data.bean

import androidx.room.Entity
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File

@Entity(tableName = "CacheImageItem")
class CacheImageItem : ImageItem {

    constructor() : super(0)

    override fun getUri(): Uri? {
        if (filePath == null) return null
        val file = File(filePath!!)
        return Uri.fromFile(file)
    }

    override fun getShareUri(context: Context?): Uri? {
        if (filePath == null) return null
        val file = File(filePath!!)
        // Needs a non-null context and a FileProvider whose authority is the package name plus
        // ".fileprovider".
        return FileProvider.getUriForFile(context!!, context.packageName + ".fileprovider", file)
    }

    override fun delete(resolver: ContentResolver): Boolean {
        // delete the file
        if (filePath == null) return false
        val file = File(filePath!!)
        // A file that is already gone counts as deleted, so false comes only from a null path or a
        // failed delete.
        if (file.exists() && !file.delete()) {
            Log.e("ImageItem", "File.delete failed : $filePath")
            return false
        }
        return true
    }
}
