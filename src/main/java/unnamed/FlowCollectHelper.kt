/*
 * Passes the collector to FailureRethrower first, then collects the whole flow into it.
 */
package unnamed

suspend fun <T> collectTo(collector: FlowCollector<T>, flow: Flow<T>) {
    FailureRethrower.rethrowIfFailed(collector)
    flow.collect(collector)
}
