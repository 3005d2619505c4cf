/*
 * Deletes a video's MediaStore row by matching its _data path and emits true only when at least
 * one row was removed.
 */
package app.mediastore

import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import androidx.lifecycle.LiveDataScope
import java.io.File

suspend fun LiveDataScope<Boolean>.deleteVideoFromMediaStore(
    path:String,
    editorRepository: EditorRepository
){
    if(TextUtils.isEmpty(path)){
        emit(false)
        return
    }
    val rs=editorRepository.application.contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", arrayOf(path))
    if(rs>0){

        // On API 29 and below the file on disk is also deleted, and the result of that delete is
        // ignored.
        if(Build.VERSION.SDK_INT<=29) {
            val videoFile = File(path)
            if (videoFile.exists()) {
                videoFile.delete()
            }
        }
        emit(true)
    }else{
        emit(false)
    }
}
