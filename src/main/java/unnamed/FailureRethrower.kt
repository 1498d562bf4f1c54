/*
 * Rethrows the stored error when the collector is a ThrowingCollector, otherwise does nothing.
 */
package unnamed

internal object FailureRethrower {
    @JvmStatic
    fun rethrowIfFailed(collector: FlowCollector<*>) {
        if (collector is ThrowingCollector) throw collector.error!!
    }
}
