package app.collection

/** Reads lists from their end. */
object ListHelper {
    /**
     * The item [fromEnd] places from the end of [list] (1 is the last), or null when the list is
     * shorter than that.
     */
    @JvmStatic
    fun pickItem(list: List<*>, fromEnd: Int): Any? {
        val index = list.size - fromEnd
        return if (index in list.indices) list[index] else null
    }
}
