/*
 * Contract for something that reports a count and can clear it.
 */
package unnamed

interface Countable
{
    fun getCount(): Int
    fun reset()
}
