/*
 * Holds one delay value that callers read, grow and reset.
 */
package unnamed

/** Extra delay before the next upload: none at first, doubled after each failed upload, capped. */
class BackoffTimer {
    private var delay = 0L

    fun reset() {
        delay = 0L
    }

    fun increaseBackoff() {
        // Successive calls give 5000, 10000, 20000 and so on up to 320000, then 600000 for every
        // later call; reset goes back to no delay.
        delay = if (delay == 0L) FIRST_DELAY_MS else minOf(delay * 2, MAX_DELAY_MS)
    }

    fun getDelay(): Long = delay

    companion object {
        const val FIRST_DELAY_MS = 5000L
        const val MAX_DELAY_MS = 600000L
    }
}
