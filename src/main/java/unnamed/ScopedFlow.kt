/*
 * Runs a suspend block against a SafeCollector wrapping the delegate, so its emissions are checked
 * against the caller's coroutine context; if the delegate is itself a ScopedFlow, it is collected
 * next.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.SafeCollector

class ScopedFlow<T>(
    private val block: suspend (FlowCollector<T>) -> Unit,
    private val delegate: FlowCollector<T>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        delegate.emit(value)
    }

    suspend fun collect() {
        val wrapper = SafeCollector(
            collector = delegate,
            collectContext = coroutineContext,
        )
        try {
            block(wrapper)
        } finally {
            // The finally block releases the intercepted continuation even when the block throws.
            wrapper.releaseIntercepted()
        }
        if (delegate is ScopedFlow) {
            delegate.collect()
        }
    }
}
