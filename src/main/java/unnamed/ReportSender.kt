/*
 * Keeps one endpoint string, and setting null stores empty text.
 */
package unnamed

/** Holds the address reports go to, as the game sets it. */
object ReportSender {
    var endpoint: String = ""
        private set

    fun setEndpoint(url: String?) {
        endpoint = url ?: ""
    }
}
