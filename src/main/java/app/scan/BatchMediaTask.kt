/*
 * Runs a batch of media items through subclass hooks. run reports the total to the weakly held
 * SyncCallback, calls processItem for each item, and reports each finished index through onError.
 * It then always calls finish and onComplete, and the first exception stops the loop but not those
 * final calls.
 */
package app.scan

import app.media.data.SyncCallback
import com.fenvaro.photos.gallery.data.bean.MediaItem
import java.lang.ref.WeakReference

/**
 * 批量媒体文件处理任务抽象基类，采用模板方法模式。
 *
 * 将"遍历 → 逐项处理 → 完成回调"的标准流程固化到 [run] 中，
 * 子类只需实现 [processItem] 完成单个条目的业务逻辑，
 * 以及 [finish] 统一提交批量结果。
 *
 * @param items   待处理的条目列表
 * @param callback 进度回调，以弱引用持有
 */
abstract class BatchMediaTask(
    val items: List<MediaItem>,
    callback: SyncCallback?
) : Runnable {

    //模板方法
    //批量处理的完整模板流程，遍历列表并回调进度；某项抛出异常时停止遍历，随后仍执行完成回调
    override fun run() {
        // An empty list returns here, so neither finish nor onComplete is called.
        if (items.isEmpty()) return
        val size = items.size
        val callback = listener.get()
        callback?.onProgress(size)
        try {
            for (i in 0 until size) {
                val item = items[i]
                try {
                    processItem(item)
                    callback?.onError(i)
                } catch (e: Exception) {
                    e.printStackTrace()
                    break
                }
            }
        } finally {
            finish()
            callback?.onComplete()
        }
    }

    //处理单个条目（如更新标志、删除或插入记录等）
    abstract fun processItem(item: MediaItem)

    //提交批量变更
    abstract fun finish()

    val listener = WeakReference(callback)
}
