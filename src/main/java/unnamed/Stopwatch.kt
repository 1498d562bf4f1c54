/*
 * Sums running intervals in milliseconds, ignoring a second start or a stop while stopped. elapsed
 * adds the open interval while running, then TimeUnit.convert truncates: 1,999 ms read in SECONDS
 * gives 1.
 */
package unnamed

import java.util.concurrent.TimeUnit

/** Adds up the time between start and stop calls; [elapsed] answers in [unit]. */
class Stopwatch(private val unit: TimeUnit) {
    private var startedAt = 0L
    private var total = 0L
    private var running = false

    fun start(now: Long) {
        if (running) return
        startedAt = now
        running = true
    }

    fun stop() {
        if (!running) return
        total += System.currentTimeMillis() - startedAt
        running = false
    }

    fun elapsed(): Long {
        val millis = if (running) total + System.currentTimeMillis() - startedAt else total
        return unit.convert(millis, TimeUnit.MILLISECONDS)
    }
}
