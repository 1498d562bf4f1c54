/*
 * Countable whose count always returns the fixed mode value and whose reset does nothing.
 */
package unnamed

private class TaskModeImpl(private val mode: Int) : Countable {
    override fun reset() {}
    override fun getCount(): Int {
        return mode
    }
}
