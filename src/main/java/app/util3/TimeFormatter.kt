/*
 * Formats timestamps and durations for display and converts between days and milliseconds. The
 * formatters capture the default locale when the object is first used. The four timestamp format
 * functions reuse one Date and lock on it, so that Date and the SimpleDateFormat instances, which
 * are not thread-safe, serve one caller at a time.
 */
package app.util3

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeFormatter {

    val yearFormat = SimpleDateFormat("yyyy", Locale.getDefault())
    val monthFormat = SimpleDateFormat("yyyy.MM", Locale.getDefault())
    val dayFormat = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
    val shortDateFormat = SimpleDateFormat("MM-dd", Locale.getDefault())
    private val weekFormat = SimpleDateFormat("EEEE, HH:mm, a", Locale.getDefault())
    val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    val fullDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())

    val sharedDate = Date()
    val tempDate = Date()

    /**
     * Example: days = 2 gives now minus 172,800,000 ms; the 24L keeps the product in Long.
     */
    fun daysAgoMillis(days: Int): Long =
        System.currentTimeMillis() - days * 24L * 60 * 60 * 1000

    /**
     * Truncates toward zero: 129,600,000 ms (1.5 days) gives 1.
     */
    fun toDays(milliseconds: Long): Int =
        (milliseconds / 1000 / 3600 / 24).toInt()

    fun formatTime(milliseconds: Long): String =
        synchronized(sharedDate) {
            sharedDate.time = milliseconds
            timeFormat.format(sharedDate)
        }

    fun formatFullDateTime(milliseconds: Long): String =
        synchronized(sharedDate) {
            sharedDate.time = milliseconds
            fullDateFormat.format(sharedDate)
        }

    fun formatYearMonth(milliseconds: Long): String =
        synchronized(sharedDate) {
            sharedDate.time = milliseconds
            monthFormat.format(sharedDate)
        }

    fun formatYear(milliseconds: Long): String =
        synchronized(sharedDate) {
            sharedDate.time = milliseconds
            yearFormat.format(sharedDate)
        }

    /**
     * -1 means unknown and prints 00:00; otherwise minutes and seconds get a leading zero below
     * 10, so 125,000 ms gives "02:05" and 6,000,000 ms gives "100:00".
     */
    fun formatDuration(milliseconds: Long): String {
        val builder = StringBuilder()
        if (milliseconds != -1L) {
            val totalSeconds = (milliseconds / 1000).toInt()
            val minutes = totalSeconds / 60
            val seconds = totalSeconds % 60
            if (minutes in 0..9) builder.append("0")
            builder.append(minutes).append(":")
            if (seconds in 0..9) builder.append("0")
            builder.append(seconds)
        } else builder.append("00:00")
        return builder.toString()
    }
}
