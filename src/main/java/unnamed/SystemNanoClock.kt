/*
 * Gives the scheduler monotonic nanosecond time, which suits intervals, not wall-clock time.
 */
package unnamed

import kotlinx.coroutines.scheduling.SchedulerTimeSource

internal object SystemNanoClock : SchedulerTimeSource() {
    override fun nanoTime(): Long = System.nanoTime()
}
