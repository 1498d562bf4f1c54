/*
 * Single-method callback for attribution text changes.
 */
package unnamed

/** Told the new attribution text whenever the attribution changes. */
interface Listener {
    fun onAttributionChanged(value: String)
}
