/*
 * Downloads a resource at a relative path into the app's external files directory and reports the
 * outcome and progress to the given FlowCollector as ServiceError values. It skips the request
 * when the file exists and both MD5 strings match. Otherwise it streams the body to disk while
 * hashing it, then compares the hash with remoteFileMd5.
 */
package app.mediastore

import android.text.TextUtils
import app.network.ApiClient
import app.network.ServiceError
import com.fenvaro.videoeditor.api.ApiService
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Locale

internal suspend fun EditorRepository.downloadFileFlow(
    emit: FlowCollector<ServiceError>,
    path: String,
    remoteFileMd5: String,
    localeFileMd5: String
) {
    if (TextUtils.isEmpty(path)) return
    val externalFilesDir = application.getExternalFilesDir(null)
    val file = File(externalFilesDir, path)
    val parentFile = file.parentFile
    if (parentFile != null && !parentFile.exists()) parentFile.mkdirs()
    // An existing file with matching MD5 strings counts as done, so FileError is emitted with no
    // network call.
    if (file.exists() && TextUtils.equals(remoteFileMd5, localeFileMd5)) {
        emit.emit(ServiceError.FileError(path))
        return
    }
    var responseBody: ResponseBody? = null
    var inputStream: InputStream? = null
    var fileOutputStream: FileOutputStream? = null
    try {
        val apiService: ApiService = ApiClient.getApiService()
        val executeResponse: Response<ResponseBody> = apiService.downloadThemeResources(path)
        if (executeResponse.isSuccessful.not()) {
            emit.emit(ServiceError.HttpError(path, executeResponse.code()))
            return
        }
        responseBody = executeResponse.body() ?: run {
            emit.emit(ServiceError.HttpError(path, executeResponse.code()))
            return
        }
        inputStream = responseBody.byteStream()
        val messageDigest = MessageDigest.getInstance("MD5")
        fileOutputStream = FileOutputStream(file)
        val data = ByteArray(4096)
        // OkHttp returns -1 here when the length is unknown, and that value goes unchanged into
        // every RangeError.
        val contentLength = responseBody.contentLength()
        var total: Long = 0
        var count: Int
        while (inputStream.read(data).also { count = it } != -1) {
            fileOutputStream.write(data, 0, count)
            total += count
            messageDigest.update(data, 0, count)
            // Progress is emitted once per chunk, so a 10000-byte body read in full 4096-byte
            // chunks emits totals of 4096, 8192 and then 10000.
            emit.emit(ServiceError.RangeError(path, total, contentLength))
        }
        fileOutputStream.flush()
        inputStream.close()
        fileOutputStream.close()
        val instance = BigInteger(1, messageDigest.digest())
        // BigInteger drops leading zeros, so a digest starting with byte 0x0f would print only 31
        // hex digits without the padding.
        val bigInteger = instance.toString(16).padStart(32, '0').lowercase(Locale.US)
        if (TextUtils.equals(bigInteger, remoteFileMd5)) emit.emit(ServiceError.FileError(path))
        else emit.emit(ServiceError.HttpError(path, -1))
    } catch (e: Exception) {
        e.printStackTrace()
        inputStream?.close()
        fileOutputStream?.close()
        responseBody?.close()
        emit.emit(ServiceError.HttpError(path, -2))
    }
}
