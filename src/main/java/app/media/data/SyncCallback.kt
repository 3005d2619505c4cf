/*
 * Declares callbacks for reporting sync progress, an error code and completion.
 */
package app.media.data

interface SyncCallback {
    fun onProgress(progress: Int)
    fun onError(errorCode: Int)
    fun onComplete()
}
