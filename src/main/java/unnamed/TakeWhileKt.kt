package unnamed

import kotlin.jvm.internal.Ref

// Skips values while the predicate holds, then passes every following value through.
internal fun <T> Flow<T>.takeWhile(predicate: suspend (T) -> Boolean): Flow<T> = object : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        val ref = Ref.BooleanRef()
        this@takeWhile.collect(TakeWhileCollector(ref, collector, predicate))
    }
}
