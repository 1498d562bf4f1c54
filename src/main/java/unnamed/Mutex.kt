/*
 * Declares a suspending lock that takes an optional owner object, with a query for whether it is
 * currently held.
 */
package unnamed

interface Mutex {
    val isLocked: Boolean

    public suspend fun lock(owner: Any?)

    fun unlock(owner: Any? = null)
}
