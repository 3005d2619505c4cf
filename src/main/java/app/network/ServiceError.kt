/*
 * A sealed error hierarchy whose message is the given text. FileError uses its path as the
 * message, and HttpError does not store its code.
 */
package app.network

//错误类
sealed class ServiceError(val message: String) {
    class RangeError(
        msg: String,
        val start: Long,
        val end: Long
    ) : ServiceError(msg)

    class HttpError(
        msg: String = "", code: Int = -1
    ) : ServiceError(msg)

    class FileError(
        path: String
    ) : ServiceError(path)
}
