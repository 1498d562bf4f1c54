/*
 * Turns a suspending FlowCollector lambda into a flow that runs it on each collector passed in.
 */
package unnamed

internal class BlockFlow<T>(private val block: suspend FlowCollector<T>.() -> Unit) : AbstractFlow<T>() {
    override suspend fun collectImpl(collector: FlowCollector<T>) {
        collector.block()
    }
}
