/*
 * Identifies a thumbnail by path and timeUs. Width and height default to 320 by 180 and are left
 * out of equality and hashing, so changing them does not alter identity.
 */
package app.thumbnail

class Thumbnail(val path: String, val timeUs: Long) {
    var width = 320
    var height = 180
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Thumbnail) {
            return false
        }
        if (path != other.path) {
            return false
        }
        return timeUs == other.timeUs
    }

    /**
     * Combines both keys with the usual 31 multiplier, which keeps the hash consistent with
     * equals.
     */
    override fun hashCode(): Int {
        var result: Int = path.hashCode()
        result = 31 * result + java.lang.Long.valueOf(timeUs).hashCode()
        return result
    }

    override fun toString(): String {
        return "Thumbnail(mPath=$path, currentThumbTimeUs=$timeUs)"
    }
}
