/*
 * Forwards values downstream once the first value fails the predicate, and remembers that in a
 * flag shared with the caller.
 */
package unnamed

import kotlin.jvm.internal.Ref

internal class DropWhileCollector<T>(
    private val matched: Ref.BooleanRef,
    private val collector: FlowCollector<T>,
    private val predicate: suspend (T) -> Boolean
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (matched.element) {
            collector.emit(value)
            return
        }
        // Example: with the predicate x < 3 on 1, 4, 2, the 1 is dropped, the 4 is emitted, and
        // the 2 is passed through without being tested.
        if (predicate(value)) return
        matched.element = true
        collector.emit(value)
    }
}
