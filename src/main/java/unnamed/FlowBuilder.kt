package unnamed

import kotlin.BuilderInference

fun <T> build(@BuilderInference block: suspend DataCollector<T>.() -> Unit): DataStream<T> =
    BlockFlow(block)
