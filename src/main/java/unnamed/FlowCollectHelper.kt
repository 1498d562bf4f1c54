package unnamed

suspend fun <T> collectTo(s: FlowCollector<T>, flow: Flow<T>) {
    FailureRethrower.rethrowIfFailed(s)
    flow.collect(s)
}
