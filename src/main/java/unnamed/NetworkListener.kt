/*
 * Callback pair for connectivity gains and losses.
 */
package unnamed

/** Told by [NetworkMonitor] when the device goes online or offline. */
interface NetworkListener {
    fun onConnected()

    fun onDisconnected()
}
