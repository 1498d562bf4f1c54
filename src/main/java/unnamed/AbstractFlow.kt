/*
 * Lets subclasses emit values from collectImpl while collect passes each emission through a
 * SafeCollector built from the caller's collector and coroutine context.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.internal.SafeCollector

abstract class AbstractFlow<T> : Flow<T> {
    final override suspend fun collect(collector: FlowCollector<T>) {
        // The collector is wrapped for the current context and released once collection ends
        val safeCollector = SafeCollector(kotlinx.coroutines.flow.FlowCollector<T> { collector.emit(it) }, coroutineContext)
        try {
            collectImpl(object : FlowCollector<T> { override suspend fun emit(value: T) = safeCollector.emit(value) })
        } finally {
            // Placed in finally so the release happens whether collectImpl returns, throws or is
            // cancelled.
            safeCollector.releaseIntercepted()
        }
    }

    abstract suspend fun collectImpl(collector: FlowCollector<T>)
}
