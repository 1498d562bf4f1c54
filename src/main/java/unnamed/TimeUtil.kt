/*
 * Counts days by mapping each timestamp to a local calendar day number and subtracting. The
 * install time comes from the package manager or from SessionTracker, and UserType turns the
 * install count into a tracking decision.
 */
package unnamed

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Day counts and local times for the analytics and device info. */
object TimeUtil {
    private const val DAY_MS = 86400000L

    private fun installTime(context: Context): Long =
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
        } catch (e: Exception) {
            // Any lookup failure yields 0, which daysBetween reports as 0 days, so shouldTrack
            // then answers true as well.
            0L
        }

    /**
     * Example at UTC+2: an install at 23:00 UTC on day N falls on local day N+1. A now of 21:00
     * UTC on day N+1 is still local N+1, so the result is 0 days. An earlier now also gives 0.
     */
    private fun daysBetween(context: Context, from: Long, to: Long): Int =
        if (from <= 0L) 0 else maxOf(0, dayOf(context, to) - dayOf(context, from))

    fun daysSinceInstall(context: Context, now: Long): Int = daysBetween(context, installTime(context), now)

    /** Days since the first launch that [SessionTracker] recorded. */
    fun daysSinceLaunch(context: Context, now: Long): Int = daysBetween(context, SessionTracker.getInstallTime(context), now)

    /** The local calendar day of [time], counted from the epoch. */
    fun dayOf(context: Context, time: Long): Int = ((time + TimeZone.getDefault().getOffset(time)) / DAY_MS).toInt()

    /**
     * The pattern is formatted in the device's default time zone.
     */
    fun toLocalTime(context: Context, time: Long): Any =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(time))

    fun get(context: Context, now: Long): UserType = UserType(daysSinceInstall(context, now))

    /** A user by the days since install; a new user (installed today) is tracked. */
    class UserType(val daysSinceInstall: Int) {
        fun shouldTrack(): Boolean = daysSinceInstall == 0
    }
}
