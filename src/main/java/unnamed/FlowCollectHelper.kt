package unnamed

suspend fun <T> collectTo(s: FlowCollector<T>, flow: Flow<T>) {
    s.closeCollector()
    flow.collect(s)
}
