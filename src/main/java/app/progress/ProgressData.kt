/*
 * Tracks progress through a fixed number of items, with flags for paused and finished.
 */
package app.progress

import app.util.StringFormatter

class ProgressData(
    val totalCount: Int,
) {
    /* 当前进度 */
    var processedCount: Int = 0

    /* 暂停 */
    var isPaused: Boolean = false

    /* 完成 */
    var isFinished: Boolean = false

    /**
     * Only totalCount counts here, so two instances with the same total but different progress or
     * flags are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProgressData) return false

        if (totalCount != other.totalCount) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses totalCount alone, so the hash stays the same while the mutable fields change.
        return totalCount
    }

    override fun toString(): String {
        return StringFormatter.format("ProgressData(totalCount=", totalCount, ")")
    }
}
