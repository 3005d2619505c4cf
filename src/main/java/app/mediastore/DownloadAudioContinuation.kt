/*
 * Downloads an audio file to its local path and emits one OnceValue pairing the audio with a
 * ServiceError. If the existing local file's MD5 already matches, the network is skipped.
 * Otherwise the response body is streamed to disk while its MD5 is computed, and that hash is
 * compared with the expected one.
 */
package app.mediastore

import android.text.TextUtils
import androidx.lifecycle.LiveDataScope
import app.filter.OnceValue
import app.network.ApiClient
import app.network.ServiceError
import app.util.Md5Utils
import com.fenvaro.videoeditor.vo.Audio
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Locale

//下载音乐。下载完毕后会校验完整性
suspend fun LiveDataScope<OnceValue<Pair<Audio, ServiceError>>>.downloadAudio(audio: Audio) {
    var inputStream: InputStream? = null
    var outputStream: FileOutputStream? = null
    var responseBody: ResponseBody? = null
    if (TextUtils.isEmpty(audio.downloadUrl)) {
        emit(OnceValue(Pair(audio,ServiceError.HttpError("Audio url is empty"))))
        return
    }
    // Bytes are written straight to audio.localPath, and FileOutputStream overwrites whatever was
    // there before.
    val tmpFile = File(audio.localPath)
    val parentFile = tmpFile.parentFile
    if (null != parentFile && !parentFile.exists()) {
        parentFile.mkdirs()
    }
    //本地文件已经存在 是否存在完整性问题
    val localMd5=Md5Utils.getFileMd5(tmpFile)
    // When the existing file's MD5 matches, emits the verified-download value and returns.
    if(tmpFile.exists()){
        if(TextUtils.equals(localMd5,audio.md5)){
            //完整
           emit(OnceValue(Pair(audio, ServiceError.FileError(""))))
           return
        }
    }
    try {
        val apiService = ApiClient.getApiService()
        val response = apiService.downloadAudio(audio.downloadUrl)
        //请求成功
        if (response.isSuccessful) {

            responseBody = response.body()
            if (null == responseBody) {
                emit(OnceValue(Pair(audio,ServiceError.HttpError("Download failed. Code: " + response.raw().code))))
                return
            }
            inputStream = responseBody.byteStream()
            // The digest is fed exactly the byte ranges written to disk, so it covers the saved
            // content without reading the file a second time.
            val digest= MessageDigest.getInstance("MD5")
            //开始从流中读取数据
            outputStream = FileOutputStream(tmpFile)
            val bufferedContent = ByteArray(4096)
            var bytesRead = -1
            // read returns -1 at end of stream. Each chunk is written using only bytesRead,
            // because a read may fill just part of the 4096-byte buffer.
            while (inputStream.read(bufferedContent).also { bytesRead = it } != -1) {
                outputStream.write(bufferedContent, 0, bytesRead)
                //计算md5
                digest.update(bufferedContent,0,bytesRead)
            }
            outputStream.flush()
            outputStream.close()
            inputStream.close()
            responseBody.close()
            val bi= BigInteger(1,digest.digest())
            // BigInteger drops leading zeros, so padding to 32 hex digits restores them; for
            // example, a digest starting with byte 0x0a prints as "a…" and is padded back to
            // "0a…".
            val md5 = bi.toString(16).padStart(32, '0').lowercase(Locale.US)
            if(TextUtils.equals(md5,audio.md5)){
                // An empty FileError is the success signal, the same value that is emitted for an
                // already complete local file.
                emit(OnceValue(Pair(audio, ServiceError.FileError(""))))
            }else{
                emit(OnceValue(Pair(audio,ServiceError.HttpError("Download failed. Md5 error"))))
            }
        } else {

            emit(OnceValue(Pair(audio,ServiceError.HttpError("Download failed. Code: " + response.raw().code))))
        }

    } catch (e: Exception) {
        // Closes streams before emitting; any partially written file is left on disk.
        if (null != inputStream) {
            inputStream.close()
        }
        if (null != outputStream) {
            outputStream.close()
        }
        responseBody?.close()
        // Uses the exception message when it is non-empty, otherwise the literal "Exception".
        emit(OnceValue(Pair(audio,ServiceError.HttpError(if(TextUtils.isEmpty(e.message))"Exception" else e.message!!))))
        e.printStackTrace()
    }
}
