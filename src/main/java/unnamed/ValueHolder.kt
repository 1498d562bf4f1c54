package unnamed

interface ValueHolder<T> : DataStream<T>, DataCollector<T>
{
    var value: T
}
