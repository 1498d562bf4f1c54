package unnamed

/**
 * A Flow that also takes emitted values and exposes a settable current value.
 */
interface ValueHolder<T> : Flow<T>, FlowCollector<T>
{
    var value: T
}
