/*
 * Gives media items three timestamps and derives their date, labels and ordering from dateAdded
 * alone. dateLabel writes into a shared Date from TimeFormatter, so it must hold that object's
 * lock.
 */
package app.media.model

import app.util3.TimeFormatter
import java.sql.Date
import java.text.SimpleDateFormat
import java.util.Locale

abstract class DatedItem : Comparable<DatedItem> {
    var dateAdded: Long = 0
    var dateModified: Long = 0
    var dateTaken: Long = 0

    override fun equals(other: Any?): Boolean {
        if (other !is DatedItem) return false
        return dateAdded == other.dateAdded && dateModified == other.dateModified && dateTaken == other.dateTaken
                && super.equals(other)
    }

    /**
     * Orders by dateAdded only; dateModified and dateTaken take no part.
     */
    override fun compareTo(other: DatedItem): Int {
        return date.compareTo(other.date)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    /**
     * A new Date is built from dateAdded, read as milliseconds since the epoch, on each access.
     */
    val date: Date
        get() = Date(dateAdded)

    val dateLabel: String
        get() {
            val sharedDate = TimeFormatter.sharedDate
            // the date instance is shared, so it is only changed and read while holding its lock
            synchronized(sharedDate) {
                sharedDate.time = dateAdded
                // The pattern gives an abbreviated month, a two-digit day and a four-digit year,
                // in the device's default locale.
                return SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(sharedDate)
            }
        }

    val timeLabel: String
        get() = TimeFormatter.formatYearMonth(dateAdded)

    val fullTimeLabel: String
        get() = TimeFormatter.formatYear(dateAdded)
}
