/*
 * Shared time and id helpers; the counter is process-wide and safe to bump from any thread through
 * AtomicInteger.
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/** Clock, session ids and a running request counter. */
object Counter {
    private val counter = AtomicInteger()

    fun now(): Long = System.currentTimeMillis()

    /**
     * A new formatter on each call, since SimpleDateFormat is not thread-safe. The result is 17
     * digits, from year to millisecond, in the device's time zone.
     */
    fun formatSessionId(time: Long): String = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(Date(time))

    /**
     * Each Calendar's fields are read in its own time zone.
     */
    fun isSameDay(first: Calendar, second: Calendar): Boolean =
        first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
            first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)

    /**
     * The first call returns 1.
     */
    fun next(): Int = counter.incrementAndGet()
}
