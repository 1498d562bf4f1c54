/*
 * A suspending stream that pushes values of T to a collector.
 */
package unnamed

interface Flow<T> {
    suspend fun collect(collector: FlowCollector<T>)
}
