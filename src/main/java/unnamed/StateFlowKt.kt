package unnamed

import kotlinx.coroutines.internal.HsIKb8E

val NONE: HsIKb8E = HsIKb8E("NONE")
val PENDING: HsIKb8E = HsIKb8E("PENDING")

fun <T> createStateFlow(initialState: T): ValueHolder<T> {
    return StateFlowImpl(
        initialState ?: kotlinx.coroutines.flow.internal.Qo12JC0y.Z6K
    )
}
