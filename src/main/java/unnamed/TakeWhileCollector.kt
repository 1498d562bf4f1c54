package unnamed

import kotlin.jvm.internal.Ref

internal class TakeWhileCollector<T>(
    private val ref: Ref.BooleanRef,
    private val collector: FlowCollector<T>,
    private val predicate: suspend (T) -> Boolean
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (ref.element) {
            collector.emit(value)
            return
        }
        if (predicate(value)) return
        ref.element = true
        collector.emit(value)
    }
}
