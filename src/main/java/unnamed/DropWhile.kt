/*
 * Adds a drop-while operator to Flow by wrapping each downstream collector in a
 * DropWhileCollector.
 */
package unnamed

import kotlin.jvm.internal.Ref

// Skips values while the predicate holds, then passes every following value through.
internal fun <T> Flow<T>.dropWhile(predicate: suspend (T) -> Boolean): Flow<T> = object : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        // A new flag for every collect call, so each collection starts out dropping again.
        val matched = Ref.BooleanRef()
        this@dropWhile.collect(DropWhileCollector(matched, collector, predicate))
    }
}
