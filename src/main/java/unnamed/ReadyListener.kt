/*
 * One-method callback with a single no-argument onReady.
 */
package unnamed

interface ReadyListener {
    fun onReady()
}
