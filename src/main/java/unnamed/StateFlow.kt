/*
 * Builds a state holder, passing the library's NULL marker in place of a null initial state.
 */
package unnamed

import kotlinx.coroutines.internal.Symbol

internal val NONE: Symbol = Symbol("NONE")
internal val PENDING: Symbol = Symbol("PENDING")

fun <T> createStateFlow(initialState: T): ValueHolder<T> {
    return StateFlowImpl(
        initialState ?: kotlinx.coroutines.flow.internal.NULL
    )
}
