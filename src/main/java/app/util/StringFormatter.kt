package app.util

/**
 * Joins a text, a number and a text, as a data class's toString does.
 */
object StringFormatter {
    @JvmStatic
    fun format(prefix: String, value: Int, suffix: String): String = prefix + value + suffix
}
