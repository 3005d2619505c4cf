package util

/** Picks list items counted from the end. */
object Lists {
    /** The item [fromEnd] places from the end of [list]: 1 is the last one. */
    @JvmStatic
    fun <T> pick(list: List<T>, fromEnd: Int): T = list[list.size - fromEnd]
}
