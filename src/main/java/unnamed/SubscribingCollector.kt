/*
 * Adds a suspending onSubscribed hook next to the usual FlowCollector emit.
 */
package unnamed

/** A collector told when its subscription to a state flow has been set up, before the first value. */
interface SubscribingCollector<T> : FlowCollector<T> {
    suspend fun onSubscribed()
}
