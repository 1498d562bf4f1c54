package unnamed

import kotlin.BuilderInference
import kotlin.experimental.ExperimentalTypeInference

/**
 * Wraps the suspending emitter block in a BlockFlow and returns it as a Flow.
 */
@OptIn(ExperimentalTypeInference::class)
fun <T> build(@BuilderInference block: suspend FlowCollector<T>.() -> Unit): Flow<T> =
    BlockFlow(block)
